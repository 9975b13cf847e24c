/*
 * Tests the home screen's connection flow, with Robolectric playing the system. A picked server
 * goes through VPN consent and starts V2RayVpnService; a connect that never comes up falls over to
 * the next server; no network shows an error dialog; the disconnect dialog stops the service; a
 * -150 broadcast disconnects only with the current token; launch counting, the snack and the
 * upgrade dialog follow config. vpnUp fakes a running service and a VPN network, and broadcast
 * sends a connectionState intent and drains the main looper.
 */
package com.next.free.ui.vpn.home;

import static com.next.free.AppTestSupport.loadConfig;
import static com.next.free.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.next.free.AppTestSupport;
import com.next.free.ui.vpn.MainActivity;
import com.v2ray.ang.service.V2RayVpnService;

import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import net.chenzo.network.vpn.free.R;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * The string is left without its closing brace so tests can append keys; the servers' order
     * decides which one is current server 0 and which is next, 1.
     */
    private static final String CONFIG = "{'timeout':30000,'connect_delay':2000,'always_connect':'true',"
            + AppTestSupport.SERVERS;

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    @Before
    public void setUp() {
        loadConfig(CONFIG + "}");
    }

    /** Plays the system: the VPN service runs and a VPN network is up. */
    private void vpnUp() {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, V2RayVpnService.class);
        // pid 99 is the process the disconnect test later expects to see killed.
        info.pid = 99;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        // A VPN network needs the VPN transport and must lack NOT_VPN; these caps are set on every
        // network the shadow knows.
        shadowOf(caps).removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN);
        for (Network network : cm.getAllNetworks()) {
            shadowOf(cm).setNetworkCapabilities(network, caps);
        }
    }

    private void broadcast(int type, int token) {
        Intent intent = new Intent("connectionState").putExtra("type", type).putExtra("disconnect_arg", token);
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
        // Idling delivers the local broadcast to the home screen's receiver before the caller
        // asserts anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int stateImage() {
        ImageView state = activity.findViewById(R.id.connect_state);
        return shadowOf(state.getDrawable()).getCreatedFromResId();
    }

    private SharedPreferences appPrefs() {
        return app.getSharedPreferences("app_pref", 0);
    }

    /** A picked server (type 10) connects, through VPN consent, up to the connected screen. */
    private void connect() throws InterruptedException {
        // Type 10 is the picked-server broadcast; the first connect asks for VPN consent through
        // an activity started for result.
        broadcast(10, 0);
        Intent consent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Once consent is granted, prepare reports nothing left to ask, and the OK result lets the
        // connect continue.
        ShadowVpnService.setPrepareResult(null);
        shadowOf(activity).receiveResult(consent, Activity.RESULT_OK, null);
        // waitUntil moves the clock and lets background work run until a service start has been
        // recorded.
        waitUntil(() -> shadowOf(app).peekNextStartedService() != null);
        assertEquals(V2RayVpnService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        waitUntil(() -> stateImage() == R.drawable.connecting);
        // The connecting image shows before the system reports the VPN up; only after vpnUp does
        // the connected screen open.
        vpnUp();
        waitUntil(() -> activity.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof ConnectedFragment));
    }

    @Test
    public void pickedServerConnects() throws Exception {
        activity = AppTestSupport.start();
        connect();
        assertEquals(R.drawable.connected, stateImage());
        assertEquals(1, MainActivity.backStackDepth);
        // The picked server's country is saved as the server name: Germany for the first entry.
        assertEquals("Germany", activity.getSharedPreferences("kotlin-pref", 0).getString("servername", null));
        // A nonzero disconnect token has been stored for this connection.
        assertNotEquals(0, appPrefs().getInt("disconnect_arg", 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitUntil(() -> activity.findViewById(R.id.textView).getVisibility() == View.VISIBLE);
    }

    @Test
    public void watchdogMovesToTheNextServer() throws Exception {
        // Consent is granted in advance so the service starts without the consent round; vpnUp is
        // never called, so the connect never completes.
        ShadowVpnService.setPrepareResult(null);
        activity = AppTestSupport.start();
        broadcast(10, 0);
        waitUntil(() -> shadowOf(app).peekNextStartedService() != null);
        // 30 seconds of clock, the configured timeout of 30000 ms, pass without a VPN coming up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // The current_server pref moves from 0 to 1, the Paris entry.
        waitUntil(() -> appPrefs().getInt("current_server", 0) == 1);
        assertEquals("Failed,Going to next server,please wait...!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineShowsTheInternetError() throws Exception {
        activity = AppTestSupport.start();
        // With no active network, the picked-server broadcast shows an Internet Error dialog
        // instead of connecting.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        broadcast(10, 0);
        assertEquals("Internet Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void disconnectDialogStopsTheEngine() throws Exception {
        activity = AppTestSupport.start();
        connect();
        // Back leaves the connected screen and returns to the home ring.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        View ring = activity.findViewById(R.id.circularProgressBar);

        ring.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.progressBar3).getVisibility());
        // back_to_main closes the dialog and keeps the connection up.
        dialog.findViewById(R.id.back_to_main).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(R.drawable.connected, stateImage());

        ring.performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.findViewById(R.id.disconnect_confirm).isEnabled());
        dialog.findViewById(R.id.disconnect_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming stops V2RayVpnService, shows the disconnected image and kills pid 99, the
        // process set in vpnUp.
        assertEquals(V2RayVpnService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(R.drawable.disconnected, stateImage());
        assertTrue(ShadowProcess.wasKilled(99));
    }

    @Test
    public void minus150StopsOnlyWithTheCurrentToken() {
        // vpnUp runs before start so that the home screen opens in the connected state.
        vpnUp();
        activity = AppTestSupport.start();
        appPrefs().edit().putInt("disconnect_arg", 42).apply();
        // Token 7 differs from the stored 42, so this broadcast changes nothing and the image
        // stays connected.
        broadcast(-150, 7);
        assertEquals(R.drawable.connected, stateImage());
        broadcast(-150, 42);
        assertEquals(R.drawable.disconnected, stateImage());
    }

    @Test
    public void reopenWhileRunningShowsConnected() {
        // With the service already running at launch, the home screen shows connected and its
        // timer box.
        vpnUp();
        activity = AppTestSupport.start();
        assertEquals(R.drawable.connected, stateImage());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.timer_box).getVisibility());
    }

    @Test
    public void launchCountsAndShowsTheSnackOncePerExpiry() {
        loadConfig(CONFIG + ",'review':'in-app','review_lunch_count':5,"
                + "'custom_banner':{'snack':{'status':true,'text':'Hello','link':'https://localhost/','expire':3600}}}");
        SharedPreferences timers = app.getSharedPreferences("timers", 0);
        // The snack was last shown 100 s ago, within its 3600 s expiry, so the first start leaves
        // the stored time unchanged.
        long recent = System.currentTimeMillis() / 1000 - 100;
        timers.edit().putLong("snack", recent).apply();
        activity = AppTestSupport.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Each start adds one to lunch_count.
        assertEquals(1, timers.getInt("lunch_count", 0));
        assertEquals(recent, timers.getLong("snack", 0));

        // The time is moved to 4100 s ago, past the 3600 s expiry, so the second start shows the
        // snack again and stores a newer time.
        timers.edit().putLong("snack", recent - 4000).apply();
        activity = AppTestSupport.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, timers.getInt("lunch_count", 0));
        assertTrue(timers.getLong("snack", 0) > recent);
    }

    @Test
    public void upgradeDialogOpensThePlayPage() {
        // With version 1 no dialog appears, and a snack with no expire or link still shows and
        // stores its time.
        loadConfig(CONFIG + ",'review':'store','version':1,'custom_banner':{'snack':{'status':true,'text':'Hello'}}}");
        activity = AppTestSupport.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(app.getSharedPreferences("timers", 0).getLong("snack", 0) > 0);

        // With version 2 the dialog appears, titled by text-13, and its neutral button opens the
        // google_play link as given.
        loadConfig(CONFIG + ",'review':'store','version':2,'text-13':'Update','google_play':'market://details?id=x'}");
        activity = AppTestSupport.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update", shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=x", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
