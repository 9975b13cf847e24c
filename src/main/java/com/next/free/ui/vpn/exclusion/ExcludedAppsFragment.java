/*
 * Shows the app-exclusion screen. One second after the view is created, a main-thread Handler asks
 * the PackageManager for every activity that answers ACTION_MAIN with CATEGORY_LAUNCHER. It reads
 * the stored exclusions from DatabaseHelper and hands both lists and the progress bar to
 * AppListAdapter, which hides the bar once rows show. If nothing is found, a toast is shown
 * instead.
 */
package com.next.free.ui.vpn.exclusion;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.next.free.ui.vpn.MainActivity;
import com.next.free.util.DatabaseHelper;

import java.util.List;

import net.chenzo.network.vpn.free.R;

public class ExcludedAppsFragment extends Fragment {

  private RecyclerView appList;
  private ImageButton backButton;

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    View v = inflater.inflate(R.layout.excluded_apps, container, false);

    appList = v.findViewById(R.id.app_list_ex);
    backButton = v.findViewById(R.id.backBtn);
    backButton.setOnClickListener(
        (View va) -> {
          // MainActivity.backStackDepth is decremented on each back press from this screen, never
          // incremented here.
          MainActivity.backStackDepth--;
          getActivity().getSupportFragmentManager().popBackStack();
        });

    // Clears pooled row views before the adapter is attached, so no row is reused from an earlier
    // list.
    appList.getRecycledViewPool().clear();

    ProgressBar progressBar = v.findViewById(R.id.progress_bar_ex);

    // Load the launcher apps after a short delay so the view is shown first
    new Handler()
        .postDelayed(
            () -> {
              if (v == null) return;

              // The fragment may have detached during the one-second delay, and then getActivity()
              // returns null. In that case nothing is loaded and the progress bar stays visible.
              Activity ac = getActivity();

              if (ac != null) {

                PackageManager pm = ac.getPackageManager();

                Intent mainIntent =
                    new Intent(Intent.ACTION_MAIN, null);
                // Only activities in the launcher category match, so apps with no launcher entry
                // are never listed.
                mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

                List<ResolveInfo> packages =
                    pm.queryIntentActivities(mainIntent, 0);

                if (packages.size() > 0) {
                  // This list is passed by reference, so the adapter's checkbox changes update it
                  // directly.
                  List<String> el =
                      new DatabaseHelper(getActivity()).getPackages();
                  // The adapter gets the application context, which it uses for icon lookups and
                  // database writes.
                  AppListAdapter rvAdapter =
                      new AppListAdapter(
                          getActivity().getApplicationContext(),
                          packages,
                          el,
                          progressBar);

                  appList.setAdapter(rvAdapter);

                  // Rows are laid out only once both the adapter and the layout manager are set.
                  appList.setLayoutManager(
                      new LinearLayoutManager(getContext()));
                } else {
                  // The literal "error" fills the format argument of error_fetching_apps.
                  Toast.makeText(
                          ac,
                          ac.getString(
                              R.string.error_fetching_apps, "error"),
                          Toast.LENGTH_LONG)
                      .show();
                }
              }
            },
            1000);

    return v;
  }
}
