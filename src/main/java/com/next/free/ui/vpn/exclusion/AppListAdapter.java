/*
 * Lists launcher apps as rows with a label, an icon and an exclusion checkbox, and writes each
 * checkbox toggle to the "packages" table through DatabaseHelper. The excludedPackages list it
 * receives is changed in place, so the caller's list follows the toggles. onBindViewHolder sets
 * each box's state before it attaches the write listener, and onViewRecycled removes that
 * listener, so setChecked on a reused row writes nothing. The first row attached to the window
 * hides the shared progress bar.
 */
package com.next.free.ui.vpn.exclusion;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.next.free.util.DatabaseHelper;

import java.util.List;

import net.chenzo.network.vpn.free.R;

/**
 * Rows map one to one onto the apps list, and the excluded list is looked up by package name.
 */
public final class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private final Context context;
  private final List<String> excludedPackages;
  private final List<ResolveInfo> apps;
  private final ProgressBar progressBar;
  private PackageManager packageManager;

  public AppListAdapter(
      Context context,
      List<ResolveInfo> apps,
      List<String> el,
      ProgressBar progressBar) {
    this.apps = apps;
    excludedPackages = el;
    this.context = context;
    this.progressBar = progressBar;
    packageManager = context.getPackageManager();
  }

  @Override
  public int getItemCount() {
    return apps.size();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

    AppViewHolder avh = (AppViewHolder) holder;

    // The label comes from the activity's manifest entry, through the PackageManager cached in the
    // constructor.
    avh.name.setText(apps.get(position).activityInfo.loadLabel(packageManager));

    Drawable icon;
    try {
      icon = context.getPackageManager().getApplicationIcon(apps.get(position).activityInfo.packageName);
      avh.icon.setImageDrawable(icon);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    // This runs before the new listener is attached and after the recycled one was cleared, so
    // restoring the state does not touch the database.
    avh.checkBox.setChecked(excludedPackages.contains(apps.get(position).activityInfo.packageName));

    // Persist the exclusion state of the app whenever the box is toggled
    avh.checkBox.setOnCheckedChangeListener(
        (buttonView, isChecked) -> {
          // Each toggle builds its own helper and opens a writable database, which it closes at
          // the end.
          DatabaseHelper dbHelper = new DatabaseHelper(context);
          SQLiteDatabase db;
          if (isChecked) {
            // This guard keeps the in-memory list free of duplicates, so the single remove below
            // is enough on uncheck.
            if (!excludedPackages.contains(apps.get(position).activityInfo.packageName)) {
              excludedPackages.add(apps.get(position).activityInfo.packageName);
            }
            String app = apps.get(position).activityInfo.packageName;
            db = dbHelper.getWritableDatabase();
            String selection = "name = ?";
            String[] selectionArgs = {app};
            // The row is deleted and then inserted, so the table holds one row per name however
            // often the box is checked.
            db.delete("packages", selection, selectionArgs);
            ContentValues values = new ContentValues();
            values.put("name", app);
            db.insert("packages", null, values);
          } else {
            // The list entry and the table row are both dropped.
            excludedPackages.remove(apps.get(position).activityInfo.packageName);
            String app = apps.get(position).activityInfo.packageName;
            db = dbHelper.getWritableDatabase();
            String selection = "name = ?";
            String[] selectionArgs = {app};
            db.delete("packages", selection, selectionArgs);
          }
          db.close();
        });
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(
      ViewGroup parent, int viewType) {
    View v =
        LayoutInflater.from(parent.getContext())
            .inflate(R.layout.app_list_item, parent, false);
    return new AppViewHolder(v);
  }

  @Override
  public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
    super.onViewAttachedToWindow((AppViewHolder) holder);
    // Every attach hides the bar again, which does no harm after the first row has appeared.
    progressBar.setVisibility(View.INVISIBLE);
  }

  @Override
  public void onViewRecycled(RecyclerView.ViewHolder holder) {
    AppListAdapter.AppViewHolder vh = (AppListAdapter.AppViewHolder) holder;
    super.onViewRecycled(vh);
    // Without this, a reused row would carry the previous app's listener and its captured
    // position.
    vh.checkBox.setOnCheckedChangeListener(null);
  }

  /**
   * Looks the row's views up once per inflated row, so binding only sets their contents.
   */
  public final class AppViewHolder extends RecyclerView.ViewHolder {

    public ImageView icon;
    public TextView name;
    public CheckBox checkBox;

    public AppViewHolder(View itemView) {
      super(itemView);

      icon = itemView.findViewById(R.id.app_icon);
      name = itemView.findViewById(R.id.app_name);
      checkBox = itemView.findViewById(R.id.excluded_checkbox);
    }
  }
}
