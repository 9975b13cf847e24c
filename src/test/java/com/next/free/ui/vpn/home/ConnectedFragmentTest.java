/*
 * Tests the connected screen: a link check that succeeds shows the ping, one that fails ends the
 * connection by broadcast, a timed disconnect from config is enqueued as work whose worker sends
 * the same broadcast, and a launch count plus config turn on the rating bar and a banner link. A
 * local HTTP server answers every request with 200 and counts HEAD requests. A local receiver
 * collects "connectionState" broadcasts, and app_pref holds disconnect token 42 so that each
 * broadcast's token can be checked.
 */
package com.next.free.ui.vpn.home;

import static com.next.free.AppTestSupport.loadConfig;
import static com.next.free.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.next.free.AppTestSupport;
import com.next.free.ui.vpn.MainActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.chenzo.network.vpn.free.R;

@RunWith(RobolectricTestRunner.class)
public class ConnectedFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Intent> broadcasts = new CopyOnWriteArrayList<>();
    /**
     * Counts HEAD requests only; a successful link check is expected to make exactly one.
     */
    private final AtomicInteger heads = new AtomicInteger();
    private HttpServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress().
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            if (exchange.getRequestMethod().equals("HEAD")) {
                heads.incrementAndGet();
            }
            // A length of -1 sends no body, which serves both the HEAD check and any request under
            // the /flags/ path.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // Every disconnect broadcast this file checks must carry this stored token, 42.
        app.getSharedPreferences("app_pref", 0).edit().putInt("disconnect_arg", 42).apply();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("connectionState"));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Opens the connected screen the way HomeFragment does, over the home screen. */
    private void openConnected(String pingUrl, String more) {
        // The text-N keys give the labels the assertions compare; flags points at the local server
        // so image requests get an answer; more appends extra keys before the closing brace.
        loadConfig("{'always_connect':'false','ping_timeout':2000,'ping_url_1':'" + pingUrl + "','ping_url_2':'-1',"
                + "'flags':'http://localhost:" + server.getAddress().getPort() + "/flags/',"
                + "'text-4':'Checking','text-5':'Connected','text-6':'Bad','text-19':'Ping','text-20':' ms','text-23':'Reward'" + more + "}");
        activity = AppTestSupport.start();
        // The counter is raised by hand because showFragment is called directly rather than from
        // the home screen; popping the screen later brings it back to 0.
        MainActivity.backStackDepth++;
        activity.showFragment(new ConnectedFragment(), false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TextView text(int id) {
        return activity.findViewById(id);
    }

    @Test
    public void linkCheckSuccessShowsThePingAndTheMenuPops() throws Exception {
        openConnected("http://localhost:" + server.getAddress().getPort() + "/", "");
        waitUntil(() -> text(R.id.OK_CONNECTION_TEXT).getVisibility() == View.VISIBLE);
        assertEquals(1, heads.get());
        assertEquals("Connected", text(R.id.OK_CONNECTION_TEXT).getText().toString());
        // Only the prefix is fixed, because the measured milliseconds vary from run to run.
        assertTrue(text(R.id.PING).getText().toString().startsWith("Ping :  "));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rwrd_btn).getVisibility());
        // A successful check sends no disconnect broadcast.
        assertTrue(broadcasts.isEmpty());

        activity.findViewById(R.id.cmenuBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, activity.findViewById(R.id.OK_CONNECTION_TEXT));
        // The menu button pops the connected screen, and the depth counter returns to 0.
        assertEquals(0, MainActivity.backStackDepth);
    }

    @Test
    public void linkCheckFailureEndsTheConnection() throws Exception {
        // The server is created and stopped at once, so its port is very likely free and
        // connections to it are refused.
        HttpServer closed = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        int port = closed.getAddress().getPort();
        closed.stop(0);
        openConnected("http://localhost:" + port + "/", "");
        waitUntil(() -> text(R.id.BAD_CONNECTION_TEXT).getVisibility() == View.VISIBLE);
        assertEquals("Bad", text(R.id.BAD_CONNECTION_TEXT).getText().toString());
        // The failed check sends exactly one broadcast, with type -150 and the stored token.
        assertEquals(1, broadcasts.size());
        assertEquals(-150, broadcasts.get(0).getIntExtra("type", 0));
        assertEquals(42, broadcasts.get(0).getIntExtra("disconnect_arg", 0));
    }

    @Test
    public void timedDisconnectIsEnqueuedAndItsWorkerEndsTheConnection() throws Exception {
        // The test WorkManager runs work only when the test driver says so, and it must be set up
        // before the fragment enqueues anything.
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
        openConnected("http://localhost:" + server.getAddress().getPort() + "/", ",'disconnect_after_time':3600");
        waitUntil(() -> text(R.id.OK_CONNECTION_TEXT).getVisibility() == View.VISIBLE);
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosByTag("JB_MARS_VPN").get();
        assertEquals(1, work.size());
        // disconnect_after_time of 3600 seconds becomes an initial delay of 3600 × 1000 = 3 600
        // 000 ms.
        assertEquals(3_600_000L, work.get(0).getInitialDelayMillis());

        // Marking the delay as met makes the test driver run the enqueued worker now, which
        // broadcasts -150 with token 42.
        WorkManagerTestInitHelper.getTestDriver(app).setInitialDelayMet(work.get(0).getId());
        waitUntil(() -> !broadcasts.isEmpty());
        assertEquals(-150, broadcasts.get(0).getIntExtra("type", 0));
        assertEquals(42, broadcasts.get(0).getIntExtra("disconnect_arg", 0));
    }

    @Test
    public void ratingOnTheConfiguredLaunchAndTheBannerLink() {
        // With a stored lunch_count of 2 and a review_lunch_count of 2, the rating bar shows and
        // the count ends at 3.
        app.getSharedPreferences("timers", 0).edit().putInt("lunch_count", 2).apply();
        // This test asserts nothing about the link check, so port 1 needs no server behind it.
        openConnected("http://localhost:1/", ",'review_lunch_count':2,'google_play':'net.example','text-9':'Open',"
                + "'admob':{'connected_banner':{'status':true,'even_odd':'','after':0,'time':60,'url':'https://localhost/promo'}}");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ratingDx).getVisibility());
        assertEquals(3, app.getSharedPreferences("timers", 0).getInt("lunch_count", 0));
        ((RatingBar) activity.findViewById(R.id.ratingBar)).setRating(5);
        // The 5-star rating opens a market link built from the google_play package name.
        assertEquals("market://details?id=net.example", shadowOf(activity).getNextStartedActivity().getDataString());

        assertEquals(View.VISIBLE, activity.findViewById(R.id.connected_banner).getVisibility());
        // The banner button opens the banner's url in Chrome and stores the click time under the
        // banner's name in the timers prefs.
        activity.findViewById(R.id.button).performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://localhost/promo", link.getDataString());
        assertEquals("com.android.chrome", link.getPackage());
        assertTrue(app.getSharedPreferences("timers", 0).getLong("connected_banner", 0) > 0);
    }
}
