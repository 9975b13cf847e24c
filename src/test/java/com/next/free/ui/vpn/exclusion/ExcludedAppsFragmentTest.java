/*
 * Tests that ticking an app in the excluded-apps list stores its package name in the packages
 * table, that the box shows checked when the list is opened again, and that unticking removes the
 * row. One launcher entry is registered with Robolectric's package manager so that the list
 * contains a known app.
 */
package com.next.free.ui.vpn.exclusion;

import static com.next.free.AppTestSupport.loadConfig;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.next.free.AppTestSupport;
import com.next.free.ui.vpn.MainActivity;
import com.next.free.util.DatabaseHelper;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.chenzo.network.vpn.free.R;

@RunWith(RobolectricTestRunner.class)
public class ExcludedAppsFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private CheckBox openAndFind(MainActivity activity, String label) {
        activity.drawer.findViewById(R.id.drawer_excluded).performClick();
        // Two seconds of clock let the list finish loading and bind its rows before they are
        // searched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        RecyclerView list = activity.findViewById(R.id.app_list_ex);
        // Only rows the RecyclerView has laid out are its children, so the wanted app must be
        // among the rows shown.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.app_name)).getText().toString().equals(label)) {
                return row.findViewById(R.id.excluded_checkbox);
            }
        }
        throw new AssertionError(label + " not listed");
    }

    @Test
    public void togglesPersistAndShowOnReopen() {
        loadConfig("{}");
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "org.example.mail";
        mail.activityInfo.name = "org.example.mail.Main";
        mail.activityInfo.nonLocalizedLabel = "Mail";
        mail.activityInfo.applicationInfo = new ApplicationInfo();
        mail.activityInfo.applicationInfo.packageName = "org.example.mail";
        // The entry is registered under the launcher intent; its label "Mail" is the text the row
        // shows, and its package name is the value that gets stored.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), mail);
        MainActivity activity = AppTestSupport.start();

        CheckBox box = openAndFind(activity, "Mail");
        assertFalse(box.isChecked());
        box.performClick();
        // The click writes at once: the table is read straight after it, with no looper idle in
        // between.
        assertEquals(List.of("org.example.mail"), new DatabaseHelper(app).getPackages());
        // The list's progress bar is hidden once the list has loaded.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progress_bar_ex).getVisibility());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        // The box is looked up again after reopening, so its checked state here reflects the
        // stored row.
        box = openAndFind(activity, "Mail");
        assertTrue(box.isChecked());
        box.performClick();
        // Unticking deletes the row and leaves the table empty.
        assertEquals(List.of(), new DatabaseHelper(app).getPackages());
    }
}
