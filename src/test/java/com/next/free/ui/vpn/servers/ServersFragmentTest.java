/*
 * Robolectric tests that drive the server list screen of MainActivity. setUp loads a remote config
 * with a notice rule, tab labels and three servers, stores "v2ray" as the VPN type and starts the
 * activity; each test then opens the list through openServers. The tests check four things: the
 * tab filtering; that picking a server stores its position, sends one broadcast and closes the
 * screen; when the notice dialog shows and how its dismiss time is kept; and what the reload
 * button does.
 */
package com.next.free.ui.vpn.servers;

import static com.next.free.AppTestSupport.loadConfig;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.next.free.AppTestSupport;
import com.next.free.ui.vpn.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import net.chenzo.network.vpn.free.R;

@RunWith(RobolectricTestRunner.class)
public class ServersFragmentTest {

    /**
     * Robolectric's application; its shared preferences and local broadcasts are the ones the
     * screen reads and writes.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    @Before
    public void setUp() {
        // The notice rule has 'after':0 so the notice shows on the first opening, and 'time':3600
        // so it stays hidden after a dismissal, as noticeShowsByItsRulesAndStoresItsDismissTime
        // checks; text-2 is the label the Pro tab shows.
        loadConfig("{'text-1':'Free','text-2':'Pro','text-3':'Games','text-16':'Notice',"
                + "'admob':{'open_servers_msg':{'status':true,'even_odd':'','after':0,'time':3600}},"
                + AppTestSupport.SERVERS + "}");
        // Set before the activity starts: this stored type is the filter that hides Paris in the
        // first test.
        app.getSharedPreferences("timers", 0).edit().putString("vpn_type", "v2ray").apply();
        activity = AppTestSupport.start();
    }

    /**
     * Clicks the servers button and advances the main looper by one second so the posted work
     * runs; the returned list is null once the screen has closed.
     */
    private RecyclerView openServers() {
        activity.findViewById(R.id.serversBtn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity.findViewById(R.id.serversList);
    }

    /**
     * Only rows the RecyclerView has attached are read, which covers every row of these short
     * lists.
     */
    private List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.server_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void tabsListTheirTypeThroughTheFilter() {
        RecyclerView list = openServers();
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        assertEquals("Pro", tabs.getTabAt(1).getText());
        // Paris is type "1" too, but its "no" is not the "v2ray" filter.
        assertEquals(List.of("Frankfurt"), names(list));
        // The progress bar is gone once the list has been filled.
        assertEquals(activity.findViewById(R.id.progress_bar_servers).getVisibility(), android.view.View.GONE);

        tabs.getTabAt(1).select();
        // Three seconds of looper time let the list refill for the newly selected tab.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(List.of("Tokyo"), names(activity.findViewById(R.id.serversList)));
    }

    @Test
    public void pickStoresThePositionBroadcastsAndCloses() {
        // Records the "type" extra of each "connectionState" broadcast; a broadcast without that
        // extra records 0.
        List<Integer> types = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                types.add(intent.getIntExtra("type", 0));
            }
        }, new IntentFilter("connectionState"));
        openServers();
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        RecyclerView list = activity.findViewById(R.id.serversList);

        // With the second tab selected, the first row is Tokyo.
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tokyo's position in the whole server array.
        assertEquals(2, app.getSharedPreferences("app_pref", 0).getInt("current_server", 0));
        // Exactly one broadcast is sent, with type 10.
        assertEquals(List.of(10), types);
        // The screen is removed, so its list view no longer exists.
        assertNull(activity.findViewById(R.id.serversList));
        assertEquals(0, MainActivity.backStackDepth);
    }

    @Test
    public void noticeShowsByItsRulesAndStoresItsDismissTime() {
        openServers();
        // Gives the latest dialog shown since the last reset, which here is the notice shown on
        // the first opening.
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Notice", shadowOf(notice).getTitle());
        notice.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // The dismiss time is stored in "timers" under the same key as the notice's config entry.
        long dismissed = app.getSharedPreferences("timers", 0).getLong("open_servers_msg", 0);
        assertTrue(dismissed > 0);

        activity.onBackPressed();
        // Clearing the latest dialog makes the null check below mean that no new dialog was shown.
        ShadowAlertDialog.reset();
        openServers();
        assertNull("not again within its time", ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void noticeWaitsForItsAppOpens() {
        // The config is replaced after setUp has already started the activity, with a rule that
        // waits for two app opens.
        loadConfig("{'text-16':'Notice','admob':{'open_servers_msg':{'status':true,'even_odd':'','after':2}},"
                + AppTestSupport.SERVERS + "}");
        ShadowAlertDialog.reset();
        openServers();
        assertNull("first start", ShadowAlertDialog.getLatestAlertDialog());

        // A second start of the activity brings the count to the rule's 'after' value, so the next
        // opening shows the notice.
        activity = AppTestSupport.start();
        openServers();
        assertEquals("Notice", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void reloadStartsTheRefresh() {
        openServers();
        activity.findViewById(R.id.reload).performClick();
        // Only posted work is run and no time passes, so the state is checked just after the
        // click.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.findViewById(R.id.reload).isEnabled());
        assertEquals("Refreshing ...", ShadowToast.getTextOfLatestToast());
    }
}
