/*
 * Runs the VPN home screen, where one ring button selects a server, connects, or asks to confirm a
 * disconnect. The tunnel itself runs in the V2Ray service, which is started from a worker thread.
 * Local broadcasts on the "connectionState" action reach statusReceiver, which passes them to
 * handleState, startTimer, retryConnect or stopVpnService. handleState updates the ring, the icon
 * and the connecting and connected flags, and those two flags decide what disconnect() does next.
 * A watchdog kept in timeoutTask moves to the next saved server when an attempt does not come up
 * in time. The screen also handles ads, consent, the review prompt and upgrade notices.
 */
package com.next.free.ui.vpn.home;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.internal.consent_sdk.ab;
import com.google.android.gms.internal.consent_sdk.ad;
import com.google.android.gms.internal.consent_sdk.af;
import com.google.android.gms.internal.consent_sdk.ag;
import com.google.android.gms.internal.consent_sdk.bd;
import com.google.android.gms.internal.consent_sdk.bl;
import com.google.android.gms.internal.consent_sdk.br;
import com.google.android.gms.internal.consent_sdk.t;
import com.google.android.gms.internal.consent_sdk.v;
import com.google.android.gms.internal.consent_sdk.x;
import com.google.android.gms.internal.consent_sdk.y;
import com.google.android.gms.internal.consent_sdk.zzbg;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.google.gson.Gson;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.next.free.ads.AdLoader;
import com.next.free.ads.AdManager;
import com.next.free.ui.vpn.MainActivity;
import com.next.free.ui.vpn.servers.ServersFragment;
import com.next.free.util.AppOpenManager;
import com.next.free.util.InAppReviewHelper;
import com.next.free.util.NetworkUtils;
import com.next.free.util.RateHelper;
import com.next.free.util.RemoteConfig;
import com.next.free.util.ServerNameHelper;
import com.next.free.util.TaskScheduler;
import com.v2ray.ang.dto.EConfigType;
import com.v2ray.ang.dto.ServerConfig;
import com.v2ray.ang.dto.V2rayConfig;
import com.v2ray.ang.service.V2RayServiceManager;
import com.v2ray.ang.service.V2RayVpnService;
import com.v2ray.ang.util.AngConfigManager;
import com.v2ray.ang.util.MmkvManager;

import net.chenzo.network.vpn.free.R;

import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class HomeFragment extends Fragment {

    /**
     * The "app_pref" store, opened in onCreateView from the application context. It holds
     * current_server and the disconnect_arg token that statusReceiver compares.
     */
    SharedPreferences prefs;
    /**
     * Holds the current connection watchdog. It is never cancelled; each place that clears it
     * instead nulls its runnable field after an instanceof check, so a null or foreign value is
     * skipped.
     */
    private Object timeoutTask;
    private ConsentInformation consentInfo;
    private ConsentForm consentForm;
    private View rootView = null;
    private TextView titleView = null;
    private TextView subtitleView = null;
    TextView timerText = null;
    /**
     * Works with connecting to choose the branch of disconnect(). Connecting aborts the attempt,
     * neither flag set starts a connection, and connected alone opens the confirm dialog.
     */
    private boolean connected = false;
    RemoteConfig adHelper = null;
    /**
     * Seconds shown by the session timer. Each tick of the tasks in startTimer adds one, and the
     * value is formatted as hours, minutes and seconds.
     */
    int elapsedSeconds = 0;
    private CircularProgressBar progressBar = null;
    /**
     * Makes the ad logic in onResume run only on the first resume of this instance.
     */
    private boolean started = false;
    private Timer timer = null;
    private boolean connecting = false;
    /**
     * Set to TRUE on resume and in onCreateView, and to FALSE on pause. The delayed connect checks
     * read it so they can stop the service if the screen was left during an attempt.
     */
    private Boolean active = null;
    private Boolean dialogShown = Boolean.FALSE;

    /**
     * Routes "connectionState" broadcasts by their int "type" extra. The default differs between
     * the checks (0 for the first two, 1 afterwards), so an intent with no type matches none of
     * the four branches. Any exception thrown inside is caught and printed.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Type -200 swaps in a fresh RemoteConfig, which is the helper handed to the
                // AdManager instances created later.
                if (intent.getIntExtra("type", 0) == -200) {
                    adHelper = new RemoteConfig();
                    return;
                }
                // Type -150 stops the service only when its disconnect_arg equals the token stored
                // by the latest connect(). For example, stored 4217 with received 4217 stops it,
                // while a token left from an earlier session does nothing.
                if (intent.getIntExtra("type", 0) == -150) {
                    int i = prefs.getInt("disconnect_arg", 0);
                    int i2 = intent.getIntExtra("disconnect_arg", 0);
                    if (i == i2) {
                        stopVpnService();
                    }
                    return;
                }
                // Type 0 carries a state name. "connected" in any letter case restarts the timer
                // from zero, but handleState matches only the exact upper-case names.
                if (intent.getIntExtra("type", 1) == 0) {
                    if (intent.getStringExtra("state").equalsIgnoreCase("connected")) {
                        startTimer(0);
                    }
                    handleState(intent.getStringExtra("state"));
                    return;
                }
                // Type 10 retries while the service still runs. Otherwise it calls disconnect(),
                // which starts a fresh attempt when both flags are false.
                if (intent.getIntExtra("type", 1) == 10) {
                    if (getActivity() == null || !isVpnRunning()) {
                        disconnect();
                    } else {
                        retryConnect();
                    }
                    return;
                }
                intent.getIntExtra("type", 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Receives the result of the system VPN consent screen that preparePermission launches.
     * Approval goes straight to connect(); refusal shows a toast and resets the ring and icon.
     */
    ActivityResultLauncher<Intent> permissionLauncher = this.registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            connect();
        } else {
            getActivity().runOnUiThread(() -> {
                Toast.makeText(getContext(), "Permission Deny !! ", Toast.LENGTH_SHORT).show();
            });
            getActivity().runOnUiThread(() -> resetUi());
        }
    });

    /**
     * Pushes ServersFragment with a "type" argument of "1" and raises MainActivity.backStackDepth
     * by one before showing it.
     */
    private void openServers() {
        MainActivity.backStackDepth++;
        Bundle bundle = new Bundle();
        bundle.putString("type", "1");
        Fragment f1 = new ServersFragment();
        f1.setArguments(bundle);
        MainActivity activity = (MainActivity) getActivity();
        activity.showFragment(f1, true);
    }

    /**
     * Starts nothing itself. If already connected it vibrates for 100 ms, then it shows the
     * "connect" ad and falls back to the default ad when showAd returns false. handleState calls
     * it on CONNECTED, and the watchdog calls it when moving to the next server.
     */
    private void startVpn() {
        if (connected) {
            Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            if (Build.VERSION.SDK_INT >= 26) {
                v.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                v.vibrate(100);
            }
        }
        new AdManager(adHelper);
        if (AdManager.showAd(getActivity(), "connect")) {
            return;
        }
        AdManager.showDefaultAd(getActivity());
    }

    /**
     * Runs when the disconnect is confirmed. If the "disconnect" ad is shown, the service is
     * stopped at once; otherwise the stop is sent through one of two token-carrying paths chosen
     * below.
     */
    private void onDisconnectClicked() {
        new AdManager(adHelper);
        if (AdManager.showAd(getActivity(), "disconnect")) {
            stopVpnService();
        } else {
            Activity activity = getActivity();
            // When the remote admob.disconnect.status flag is off, the stop goes through a -150
            // broadcast to statusReceiver. When it is on, AdLoader.showForDisconnect receives the
            // same stored token.
            Boolean showAd = RemoteConfig.getNestedBoolean("admob", "disconnect", "status");
            int disconnectArg = activity.getSharedPreferences("app_pref", 0).getInt("disconnect_arg", 0);
            if (!showAd) {
                Intent intent = new Intent("connectionState");
                intent.putExtra("type", -150);
                intent.putExtra("disconnect_arg", disconnectArg);
                LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(intent);
            } else {
                new AdLoader(activity.getApplicationContext());
                AdLoader.showForDisconnect(activity, disconnectArg);
            }
        }
    }

    /**
     * True only while the fragment is attached and the V2Ray service is running. The watchdog,
     * onCreateView and the launch tasks use it as their connected test.
     */
    private boolean hasActivity() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return false;
        }
        return isVpnRunning() ? true : false;
    }


    /**
     * VpnService.prepare returns an intent only when the user still has to grant VPN consent. In
     * that case the screen is launched and false is returned so the caller stops, and
     * permissionLauncher continues with connect() on approval. An exception counts as granted.
     */
    private boolean preparePermission() {
        try {

            Intent intent = VpnService.prepare(getContext());
            if (intent != null) {
                permissionLauncher.launch(intent, null);
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Index of the selected server in the remote list. It defaults to 0 when unset or when reading
     * fails.
     */
    private int getServerIndex() {
        try {
            return prefs.getInt("current_server", 0);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Builds the consent form through the SDK's internal types. On load it keeps the form and
     * shows it when consentInfo.a() returns 2, and after the form closes it calls loadConsentForm
     * again so a form is rebuilt. The failure listener does nothing.
     */
    private void loadConsentForm() {
        Context context = getContext();

        UserMessagingPlatform.OnConsentFormLoadSuccessListener onConsentFormLoadSuccessListener = form -> {
            consentForm = form;
            if (consentInfo.a() == 2) {
                form.show(getActivity(), formError -> {
                    consentInfo.a();
                    loadConsentForm();
                });
            }
        };

        UserMessagingPlatform.OnConsentFormLoadFailureListener onConsentFormLoadFailureListener = formError -> {
        };

        ab sdk = bl.a(context).b();
        bd.a();
        ad formConfig = sdk.b.get();
        // Without a form configuration, the failure listener is called (and ignores the call), and
        // nothing is loaded.
        if (formConfig == null) {
            onConsentFormLoadFailureListener.onConsentFormLoadFailure(
                    new br(3, "No available form can be built.").a());
            return;
        }

        Object formBuilder = sdk.a.b();
        ((t) formBuilder).a(formConfig);
        y formImpl = ((t) formBuilder).a().a();
        formImpl.d = ((ag) formImpl.c).a();
        zzbg webView = formImpl.d;
        // The web view gets a transparent background and JavaScript enabled, and the load
        // listeners are installed before the form HTML is loaded with its base URL.
        webView.setBackgroundColor(0x00000000);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new af(webView));
        formImpl.e.set(new x(onConsentFormLoadSuccessListener, onConsentFormLoadFailureListener));
        formImpl.d.loadDataWithBaseURL(formImpl.b.a, formImpl.b.b, "text/html", "UTF-8", null);
        bd.a.postDelayed(new v(formImpl), 10000L);
    }

    /**
     * Posted to the UI thread 800 ms after a V2Ray start. It shows the post-connect ad only when
     * the remote "exit_connect_time" value is present.
     */
    private void onV2rayConnected(AdManager adManager) {
        Activity activity;
        if (getActivity() == null) {
            activity = null;
        } else {
            activity = getActivity();
        }
        if (RemoteConfig.getValue("exit_connect_time") != null) {
            new AdLoader(activity.getApplicationContext()).showAfterConnect(activity.getApplicationContext());
        }
    }

    /**
     * The same step for custom configs, posted 1000 ms after the start.
     */
    private void onCustomConnected(AdManager adManager) {
        Activity activity;
        if (getActivity() == null) {
            activity = null;
        } else {
            activity = getActivity();
        }
        if (RemoteConfig.getValue("exit_connect_time") != null) {
            new AdLoader(activity.getApplicationContext()).showAfterConnect(activity.getApplicationContext());
        }
    }

    /**
     * Saves the index, or wraps to 0 when that index has no "address". For example, with servers 0
     * to 4, saving 5 stores 0, which is how failover cycles back to the start.
     */
    private void saveServerIndex(int index) {
        try {
            int value = RemoteConfig.getServerValue(index, "address") == null ? 0 : index;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("current_server", value);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Has a single button that only dismisses. Callers return after showing it, so no attempt
     * starts while offline.
     */
    private void showNoInternetDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(getContext(),
                R.style.AlertDialogCustom).create();
        alertDialog.setTitle("Internet Error");
        alertDialog.setMessage("Please check your internet connection.");
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Exit",
                (dialog, which) -> dialog.dismiss());
        alertDialog.show();
    }

    /**
     * True when any network has VPN transport and lacks NOT_VPN. The connect_delay check uses it
     * to confirm the tunnel really exists before reporting CONNECTED.
     */
    private static boolean hasVpnNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network[] networks = cm.getAllNetworks();
        if (networks == null)
            return false;
        for (Network n : networks) {
            NetworkCapabilities nc = cm.getNetworkCapabilities(n);
            if (nc != null && nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN) &&
                    !nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN))
                return true;
        }
        return false;
    }

    /**
     * Starts a connection to the saved server. On Android 13 and later it first requests
     * notification permission with request code 101, without waiting for the answer.
     */
    private void connect() {
        if (Build.VERSION.SDK_INT >= 33) {
            if (ContextCompat.checkSelfPermission(getContext(),
                    "android.permission.POST_NOTIFICATIONS") != 0) {
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{"android.permission.POST_NOTIFICATIONS"}, 101);
            }
        }
        // The rest runs on a worker thread, so every view change inside is posted back with
        // runOnUiThread.
        new Thread(() -> {
            int serverIndex = getServerIndex();
            String config = RemoteConfig.getServerValue(serverIndex, "address");
            String type = RemoteConfig.getServerValue(serverIndex, "no");
            // Falls back to server 0 when the saved index has no address. If server 0 has none
            // either, the thread ends silently, as it does for any type other than "v2ray" or
            // "custom".
            if (config == null) {
                config = RemoteConfig.getServerValue(0, "address");
                type = RemoteConfig.getServerValue(0, "no");
                if (config == null) {
                    return;
                }
                serverIndex = 0;
            }
            if (!type.equalsIgnoreCase("v2ray") && !type.equalsIgnoreCase("custom")) {
                return;
            }
            getActivity().runOnUiThread(() -> {
                try {
                    // Disarms the previous watchdog before creating a new one, so only the latest
                    // attempt can move on to another server. The remote "timeout" value is passed
                    // as the delay.
                    int timeout = RemoteConfig.getInt("timeout");
                    Object task = timeoutTask;
                    if (task instanceof TaskScheduler.DelayedRunnable) {
                        ((TaskScheduler.DelayedRunnable) task).runnable = null;
                    }
                    // Moves on to the next server when the connection is not up in time
                    Runnable runnable = () -> {
                        Log.d("HOMETAG", "OK:" + active);
                        // Runs when the service is still down at the timeout. It saves the next
                        // server, shows the connect ad, clears both flags and, 2 s later, calls
                        // disconnect(), which starts a new attempt because neither flag is set.
                        // For example, a failing server 2 saves 3, or 0 if server 3 has no
                        // address.
                        if (!hasActivity()) {
                            try {
                                saveServerIndex(getServerIndex() + 1);
                                getActivity().runOnUiThread(this::startVpn);
                                connecting = false;
                                connected = false;
                                getActivity().runOnUiThread(() ->
                                        Toast.makeText(getContext(),
                                                "Failed,Going to next server,please wait...!",
                                                Toast.LENGTH_SHORT).show());
                                new Handler().postDelayed(() -> disconnect(), 2000L);
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                                saveServerIndex(getServerIndex() + 1);
                                getActivity().runOnUiThread(this::startVpn);
                                connecting = false;
                                connected = false;
                                getActivity().runOnUiThread(() ->
                                        Toast.makeText(getContext(),
                                                "Failed,Going to next server,please wait...!",
                                                Toast.LENGTH_SHORT).show());
                                new Handler().postDelayed(() -> disconnect(), 2000L);
                            } catch (Exception e) {
                                e.printStackTrace();
                                saveServerIndex(getServerIndex() + 1);
                                getActivity().runOnUiThread(this::startVpn);
                                connecting = false;
                                connected = false;
                                getActivity().runOnUiThread(() ->
                                        Toast.makeText(getContext(),
                                                "Failed,Going to next server,please wait...!",
                                                Toast.LENGTH_SHORT).show());
                                new Handler().postDelayed(() -> disconnect(), 2000L);
                            }
                        }
                    };
                    // Keeps the watchdog object only so that handleState, onCreateView and
                    // onDestroyView can null its runnable later.
                    timeoutTask = new TaskScheduler.DelayedRunnable(runnable, timeout);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            // Cancels all notifications, on old platforms through the side channel as well
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(getContext());
            notificationManager.cancelAll();
            SharedPreferences.Editor editor = prefs.edit();
            // Stores a fresh token from 0 to 998,998 for each attempt. A -150 stop request then
            // acts only if it carries this session's token.
            editor.putInt("disconnect_arg", kotlin.random.Random.Default.nextInt(999999)).apply();
            if (type.equalsIgnoreCase("custom")) {
                // Parses the JSON into a V2rayConfig and stores it as a CUSTOM server with remarks
                // "1" under the empty key. The raw text is also passed to importConfig.
                ServerConfig serverConfig = ServerConfig.Companion.create(EConfigType.CUSTOM);
                serverConfig.setRemarks("1");
                serverConfig.setFullConfig(new Gson().fromJson(config, V2rayConfig.class));
                AngConfigManager.INSTANCE.importConfig(config, "", null);
                MmkvManager.INSTANCE.encodeServerConfig("", serverConfig);
                // The service starts only if VPN consent is already granted. Otherwise the thread
                // ends here without starting anything.
                if (VpnService.prepare(getActivity().getApplicationContext())
                        == null) {
                    new ServerNameHelper();
                    // Saves the display name under "servername" in "kotlin-pref" before the
                    // service starts, using the index actually chosen (0 after a fallback).
                    getActivity().getSharedPreferences("kotlin-pref", Context.MODE_PRIVATE)
                            .edit().putString("servername", ServerNameHelper.getName(serverIndex)).apply();
                    V2RayServiceManager.INSTANCE.startV2Ray(getContext());
                    AdManager adManager = new AdManager(adHelper);
                    handleState("CONNECTING");
                    // This worker thread has no looper, and new Handler() needs one. Looper.loop()
                    // then keeps the thread alive so the delayed checks below can run on it.
                    Looper.prepare();
                    new Handler().postDelayed(() -> getActivity()
                            .runOnUiThread(() -> onCustomConnected(adManager)), 1000L);
                    // After connect_delay: if onPause() has cleared active, the service is stopped
                    // and the UI reset. Otherwise CONNECTED is reported only when a VPN network is
                    // actually visible; if not, the watchdog decides.
                    new Handler().postDelayed(() -> {
                        if (!active) {
                            stopVpnService();
                            resetUi();
                            return;
                        }
                        if (hasVpnNetwork(getContext())) {
                            handleState("CONNECTED");
                            startTimer(0);
                        }
                    }, RemoteConfig.getNumber("connect_delay"));
                    // Quits the looper once both checks have run, so loop() returns and the thread ends.
                    new Handler().postDelayed(Looper.myLooper()::quitSafely, Math.max(1000L, RemoteConfig.getNumber("connect_delay")));
                    Looper.loop();
                }
                return;
            }
            if (type.equalsIgnoreCase("v2ray")) {
                // V2Ray configs go through importBatchConfig instead of the single-config path
                // used above.
                AngConfigManager.INSTANCE.importBatchConfig(config, "", true);
                if (VpnService.prepare(getActivity().getApplicationContext())
                        == null) {
                    AdManager adManager = new AdManager(adHelper);
                    new ServerNameHelper();
                    getActivity().getSharedPreferences("kotlin-pref", Context.MODE_PRIVATE)
                            .edit().putString("servername", ServerNameHelper.getName(serverIndex)).apply();
                    V2RayServiceManager.INSTANCE.startV2Ray(getContext());
                    handleState("CONNECTING");
                    // Same looper pattern as the custom branch; only the ad delay (800 ms) and its
                    // callback differ.
                    Looper.prepare();
                    new Handler().postDelayed(() -> getActivity()
                            .runOnUiThread(() -> onV2rayConnected(adManager)), 800L);
                    new Handler().postDelayed(() -> {
                        if (!active) {
                            stopVpnService();
                            resetUi();
                            return;
                        }
                        if (hasVpnNetwork(getContext())) {
                            handleState("CONNECTED");
                            startTimer(0);
                        }
                    }, RemoteConfig.getNumber("connect_delay"));
                    // Quits the looper once both checks have run, so loop() returns and the thread ends.
                    new Handler().postDelayed(Looper.myLooper()::quitSafely, Math.max(800L, RemoteConfig.getNumber("connect_delay")));
                    Looper.loop();
                }
            }
        }).start();
    }

    @Override
    public final void onPause() {
        active = Boolean.FALSE;
        super.onPause();
    }

    @Override
    public final void onResume() {
        active = Boolean.TRUE;
        if (!started) {
            started = true;
            boolean isVpnRunning = false;
            if (getActivity() != null) {
                if (isVpnRunning()) {
                    isVpnRunning = true;
                }
            }
            if (!isVpnRunning) {
                new AdManager(adHelper);
                AdManager.loadAds(getActivity());
            } else {
                if (!AppOpenManager.isShowing) {
                    new AdManager(adHelper);
                    RemoteConfig.getValue("back_to_app");
                }
                new AdManager(adHelper);
                AdManager.showAd(getActivity(), "back");
            }
        }
        super.onResume();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    @Override
    public final void onDestroyView() {
        Timer timer = this.timer;
        if (timer != null) {
            timer.cancel();
            adHelper = null;
        }
        try {
            Object task = timeoutTask;
            if (task instanceof TaskScheduler.DelayedRunnable) {
                ((TaskScheduler.DelayedRunnable) task).runnable = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("hometag", "DESTROY");
        // Pairs with the registration in onCreateView, so a recreated view does not leave a second
        // receiver active.
        LocalBroadcastManager.getInstance(getActivity())
                .unregisterReceiver(statusReceiver);
        super.onDestroyView();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        adHelper = new RemoteConfig();
        // Registered before the rest of the setup, so broadcasts that arrive during view creation
        // are already routed.
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(statusReceiver,
                        new IntentFilter("connectionState"));
        rootView = inflater.inflate(R.layout.home, parent, false);
        prefs = getActivity().getApplicationContext().getSharedPreferences(
                "app_pref", 0);
        // Fixes the orientation so it no longer follows the sensor while this screen is shown.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        AdManager adManager = new AdManager(adHelper);
        adManager.loadBanner(getActivity(), rootView);
        progressBar = rootView.findViewById(R.id.circularProgressBar);
        timerText = rootView.findViewById(R.id.textView);
        // hasActivity being true here means the service is already running. The screen then shows
        // the connected state directly instead of starting a new handshake.
        if (!hasActivity()) {
            ((LinearLayout) rootView.findViewById(R.id.timer_box)).setVisibility(View.INVISIBLE);
        } else {
            if (isVpnRunning()) {
                timer = new Timer();
                // Runs UiPulseTask once a second, starting 1 s from now.
                timer.schedule(new UiPulseTask(this), 1000, 1000);
                try {
                    Object obj = timeoutTask;
                    if (!(obj == null || obj == null || !(obj instanceof TaskScheduler.DelayedRunnable))) {
                        ((TaskScheduler.DelayedRunnable) obj).runnable = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Marking the screen connected makes the ring and the layout open the
                    // disconnect dialog instead of the server list.
                    connecting = false;
                    connected = true;
                    getActivity().runOnUiThread(() -> {
                        progressBar.setIndeterminateMode(false);
                        progressBar.setProgressBarColorStart(Color.parseColor("#faffc8"));
                        progressBar.setProgressBarColorEnd(Color.parseColor("#faffc8"));
                        progressBar.setProgressWithAnimation(100, (Long) 2000L);
                        ((ImageView) rootView.findViewById(R.id.connect_state)).setImageDrawable(requireContext().getResources().getDrawable(R.drawable.connected));
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    timerText.setText("");
                    timerText.setVisibility(View.VISIBLE);
                    try {
                        Object obj2 = timeoutTask;
                        if (!(obj2 == null || obj2 == null || !(obj2 instanceof TaskScheduler.DelayedRunnable))) {
                            ((TaskScheduler.DelayedRunnable) obj2).runnable = null;
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    // Shows the same connected ring and icon as the branch above.
                    connecting = false;
                    connected = true;
                    try {
                        String[] split = "".split(":");
                        int i = ((Integer.parseInt(split[0]) * 60) * 60) + (Integer.parseInt(split[1]) * 60) + Integer.parseInt(split[2]);
                        elapsedSeconds += i;
                        startTimer(i);
                    } catch (Exception throwable3) {
                        throwable3.printStackTrace();
                    }

                    getActivity().runOnUiThread(() -> {
                        progressBar.setIndeterminateMode(false);
                        progressBar.setProgressBarColorStart(Color.parseColor("#faffc8"));
                        progressBar.setProgressBarColorEnd(Color.parseColor("#faffc8"));
                        progressBar.setProgressWithAnimation(100, (Long) 2000L);
                        ((ImageView) rootView.findViewById(R.id.connect_state)).setImageDrawable(requireContext().getResources().getDrawable(R.drawable.connected));
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        // The ring acts as a toggle: the server list when not connected, otherwise disconnect(),
        // which aborts or confirms depending on the flags.
        progressBar.setOnClickListener(v -> {
            if (!connected) {
                openServers();
            } else {
                disconnect();
            }

        });
        ((LinearLayout) rootView.findViewById(R.id.connect_country)).setOnClickListener((View.OnClickListener) view -> openServers());
        try {
            ((LinearLayout) rootView.findViewById(R.id.linearLayout)).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            v.animate().cancel();
                            v.animate().scaleXBy(0.2f).setDuration(100).start();
                            v.animate().scaleYBy(0.2f).setDuration(100).start();
                            break;

                        case MotionEvent.ACTION_UP:
                            v.animate().cancel();
                            v.animate().scaleX(1f).setDuration(100).start();
                            v.animate().scaleY(1f).setDuration(100).withEndAction(() -> {
                                if (!connected) {
                                    openServers();
                                } else {
                                    disconnect();
                                }
                            }).start();
                            break;

                        default:
                            return false;
                    }
                    return true;
                }
            });
            ImageButton menuBtn = rootView.findViewById(R.id.menuBtn);
            ImageButton serversBtn = rootView.findViewById(R.id.serversBtn);
            menuBtn.setOnClickListener(view -> ((MainActivity) getActivity())
                    .drawer.openDrawer(Gravity.START));
            serversBtn.setOnClickListener(view -> openServers());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Launch-time prompts run only when no VPN is running. They run 2 s later and skip
        // silently once the fragment is detached.
        if (!hasActivity()) {
            Runnable runnable = () -> {
                if (getContext() == null) {
                    return;
                }
                try {
                    if (getContext() == null) {
                        return;
                    }
                    int currentVersion = RemoteConfig.getNumber("version");
                    String rateType = RemoteConfig.getString("review");
                    int rateCount = RemoteConfig.getNumber("review_lunch_count");
                    SharedPreferences timersPrefs = getContext().
                            getSharedPreferences("timers", Context.MODE_PRIVATE);
                    // The launch count in "timers" is increased and saved only when a remote
                    // "review" type exists.
                    int count = timersPrefs.getInt("lunch_count", 0);
                    count += 1;
                    if (rateType == null) {
                        return;
                    }
                    SharedPreferences.Editor editor = timersPrefs.edit();
                    editor.putInt("lunch_count", count);
                    editor.apply();
                    if (rateType.equalsIgnoreCase("in-app")) {
                        // The in-app review runs only on exactly the configured launch. For
                        // example, with review_lunch_count 3 it runs on the third counted launch
                        // and never again.
                        if (rateCount != -1 || count != -1) {
                            if (count == rateCount) {
                                InAppReviewHelper reviewHelper = new InAppReviewHelper(getActivity());
                                reviewHelper.launch();
                            }
                        }
                    }
                    // The upgrade dialog shows only when the remote "version" is above the installed one.
                    if (currentVersion > getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode) {
                        AlertDialog upgradeAlertDialog =
                                new AlertDialog.Builder(getContext(),
                                        R.style.AlertDialogCustom).create();
                        upgradeAlertDialog.setTitle(RemoteConfig.getText("text-13"));
                        upgradeAlertDialog.setMessage(RemoteConfig.getText("text-14"));
                        upgradeAlertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, RemoteConfig.getText("text-15"),
                                (dialog, which) -> {
                                    dialog.dismiss();
                                    String url = RemoteConfig.getString("google_play");
                                    new RateHelper();
                                    RateHelper.openLink(url, getActivity());
                                });
                        upgradeAlertDialog.show();
                    } else {
                        String snack = "snack";
                        // Shows the custom banner snackbar if it was never shown, if expire is 0,
                        // or if expire seconds have passed. For example, with expire 86400 a
                        // banner shown at time t appears again no earlier than t plus 86400.
                        if (RemoteConfig.getNestedBoolean("custom_banner", snack, "status")) {
                            FrameLayout topbanner = rootView.findViewById(R.id.topbanner);
                            int sec = RemoteConfig.getNestedInt("custom_banner", snack, "expire");
                            SharedPreferences timers = getContext().
                                    getSharedPreferences("timers", Context.MODE_PRIVATE);
                            Long lastTime = timers.getLong(snack, 0);
                            if (lastTime == 0 || sec == 0 || System.currentTimeMillis() / 1000 - lastTime >= sec) {
                                Snackbar snack2 = Snackbar.make(topbanner, RemoteConfig.getNestedString("custom_banner", snack, "text"), Snackbar.LENGTH_LONG);
                                snack2.setAction("Dismiss", view -> {
                                    snack2.dismiss();
                                });
                                // The 6000 ms duration replaces LENGTH_LONG. Tapping the snackbar
                                // body opens the remote link and dismisses it.
                                snack2.setDuration(6000);
                                snack2.setAnimationMode(Snackbar.ANIMATION_MODE_FADE);
                                snack2.getView().setBackgroundColor(Color.parseColor("#000000"));
                                snack2.getView().setOnClickListener(view -> {
                                    String link = RemoteConfig.getNestedString("custom_banner", snack, "link");
                                    new RateHelper();
                                    RateHelper.openLink(link, getActivity());
                                    snack2.dismiss();
                                });
                                snack2.setAnimationMode(Snackbar.ANIMATION_MODE_SLIDE);
                                // Stores the time in whole seconds, the same unit the expire
                                // comparison above uses.
                                long seconds = System.currentTimeMillis() / 1000;
                                SharedPreferences.Editor editor2 = timers.edit();
                                editor2.putLong(snack, seconds);
                                editor2.apply();
                                snack2.show();
                            }
                        }
                    }
                } catch (Exception throwable) {
                    throwable.printStackTrace();
                }
            };
            new TaskScheduler.DelayedRunnable(
                    runnable,
                    2000L
            );
        }

        // Clears stored servers each time the view is created, so connect() always imports the
        // current remote config.
        MmkvManager.INSTANCE.removeAllServer();
        active = Boolean.TRUE;

        ConsentRequestParameters.Builder builder = new ConsentRequestParameters.Builder();
        builder.a = false;
        final ConsentRequestParameters params = new ConsentRequestParameters(builder);

        consentInfo =
                bl.a(
                        getContext()).a();
        // The form is loaded only from the success callback, and only when consentInfo.b() is
        // true. Update errors are ignored.
        consentInfo.requestConsentInfoUpdate(
                getActivity(),
                params,
                () -> {
                    if (consentInfo.b()) {
                        loadConsentForm();
                    }
                },
                requestConsentError -> {
                });

        return rootView;
    }

    /**
     * Replaces any running timer with one that adds a second each tick and shows the time as "hh :
     * mm : ss". elapsedSeconds is reset to seconds only when an earlier timer existed. For
     * example, 3725 is shown as "01 : 02 : 05".
     */
    final void startTimer(int seconds) {

        if (timer != null) {
            timer.cancel();
            elapsedSeconds = seconds;
        }
        timer = new Timer();
        // With the service running, each tick stops early once the fragment is detached and
        // catches any exception. The other branch has neither guard.
        if (isVpnRunning()) {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        elapsedSeconds++;
                        int hours = elapsedSeconds / 3600;
                        int minutes = (elapsedSeconds % 3600) / 60;
                        int secs = elapsedSeconds % 60;
                        if (getActivity() == null) {
                            return;
                        }
                        String time = String.format("%02d : %02d : %02d", hours, minutes, secs);
                        getActivity().runOnUiThread(() -> {
                            timerText.setText(time);
                            // Two random values are drawn on each tick and discarded.
                            kotlin.random.Random.Default.nextInt(1024, 2024);
                            kotlin.random.Random.Default.nextInt(700, 1450);
                        });
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1000, 1000);
        } else {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    elapsedSeconds++;
                    int hours = elapsedSeconds / 3600;
                    int minutes = (elapsedSeconds % 3600) / 60;
                    int secs = elapsedSeconds % 60;
                    String time = String.format("%02d : %02d : %02d", hours, minutes, secs);
                    getActivity().runOnUiThread(() -> timerText.setText(time));
                }
            }, 1000, 1000);
        }

        // The label is made visible at once, before the first tick 1 s later.
        getActivity().runOnUiThread(() -> timerText.setVisibility(View.VISIBLE));
    }

    /**
     * Stops the V2Ray core and marks the screen disconnected. If online, it shows the connecting
     * icon and, 1.5 s later, clears stored servers, spins the ring and connects once VPN consent
     * is granted.
     */
    final void retryConnect() {
        try {
            V2RayServiceManager.INSTANCE.stopV2rayPoint();
            handleState("DISCONNECTED");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!NetworkUtils.isOnline(
                getContext())) {
            showNoInternetDialog();
        } else {
            getActivity().runOnUiThread(() -> ((ImageView) rootView.findViewById(R.id.connect_state)).setImageDrawable(requireContext().getResources().getDrawable(R.drawable.connecting)));
            Runnable runnable = () -> {
                MmkvManager.INSTANCE.removeAllServer();
                int timeout = RemoteConfig.getInt("timeout");
                connecting = true;
                progressBar.setProgressBarColorStart(Color.BLUE);
                progressBar.setProgressBarColorEnd(Color.YELLOW);
                progressBar.setProgressBarColorDirection(CircularProgressBar.GradientDirection.TOP_TO_BOTTOM);
                progressBar.setProgressWithAnimation(0, (Long) (long) timeout);
                progressBar.setIndeterminateMode(true);
                progressBar.setProgressBarColorStart(Color.BLUE);
                progressBar.setProgressBarColorEnd(Color.YELLOW);
                progressBar.setProgressBarColorDirection(CircularProgressBar.GradientDirection.TOP_TO_BOTTOM);
                progressBar.setProgressWithAnimation(0, (Long) (long) timeout);
                progressBar.setIndeterminateMode(true);
                if (!preparePermission()) {
                    return;
                }
                connect();
            };
            new TaskScheduler.DelayedRunnable(
                    runnable,
                    1500L
            );
        }
    }

    /**
     * Applies a state name to the UI and flags. Null and unknown names are ignored, and matching
     * is case-sensitive.
     */
    final void handleState(String state) {
        if (state != null) {
            switch (state) {
                // CONNECTING only swaps the icon and fades it in over 1.5 s; the flags are left
                // unchanged.
                case "CONNECTING":
                    getActivity().runOnUiThread(() -> {
                        ImageView imageView = (ImageView) rootView.findViewById(R.id.connect_state);
                        imageView.setImageDrawable(requireContext().getResources().getDrawable(R.drawable.connecting));
                        imageView.setVisibility(View.VISIBLE);
                        imageView.animate().alpha(1f).setDuration(1500);
                    });
                    break;
                case "CONNECTED":
                    // CONNECTED disarms the watchdog so it cannot move to another server. It then
                    // shows the connect ad, opens ConnectedFragment with the server index and
                    // address, fills the ring and sets connected.
                    try {
                        try {
                            Object obj = timeoutTask;
                            if (!(obj == null || obj == null || !(obj instanceof TaskScheduler.DelayedRunnable))) {
                                ((TaskScheduler.DelayedRunnable) obj).runnable = null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        getActivity().runOnUiThread(() -> startVpn());
                        if (getActivity() != null) {
                            MainActivity.backStackDepth++;
                            Bundle bundle = new Bundle();
                            int serverIndex = getServerIndex();
                            String address = RemoteConfig.getServerValue(serverIndex, "address");
                            bundle.putInt("index", serverIndex);
                            bundle.putString("address", address);
                            Fragment f1 = new ConnectedFragment();
                            f1.setArguments(bundle);
                            MainActivity activity = (MainActivity) getActivity();
                            activity.showFragment(f1, false);
                        }
                        getActivity().runOnUiThread(() -> {
                            progressBar.setIndeterminateMode(false);
                            progressBar.setProgressBarColorStart(Color.parseColor("#faffc8"));
                            progressBar.setProgressBarColorEnd(Color.parseColor("#faffc8"));
                            progressBar.setProgressWithAnimation(100, (Long) 2000L);
                            ((ImageView) rootView.findViewById(R.id.connect_state)).setImageDrawable(requireContext().getResources().getDrawable(R.drawable.connected));
                        });
                        connecting = false;
                        connected = true;
                        return;
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        return;
                    }
                case "DISCONNECTED":
                    // DISCONNECTED disarms the watchdog, resets the ring and icon, clears both
                    // flags and cancels every notification from the app.
                    try {
                        Object obj2 = timeoutTask;
                        if (!(obj2 == null || obj2 == null || !(obj2 instanceof TaskScheduler.DelayedRunnable))) {
                            ((TaskScheduler.DelayedRunnable) obj2).runnable = null;
                        }
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                    getActivity().runOnUiThread(() -> resetUi());
                    connected = false;
                    connecting = false;
                    ((NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
                    return;
            }
        }
    }

    /**
     * Acts as the main button action despite its name. It aborts an attempt in progress, starts
     * one when idle, or asks for confirmation when connected.
     */
    final void disconnect() {
        try {
            if (connecting) {
                try {
                    V2RayServiceManager.INSTANCE.stopV2rayPoint();
                    handleState("DISCONNECTED");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (!connected) {
                // When idle it needs the device online, then sets connecting before the ring
                // starts spinning for the remote timeout.
                if (!NetworkUtils.isOnline(
                        getContext())) {
                    showNoInternetDialog();
                    return;
                }
                connecting = true;
                MmkvManager.INSTANCE.removeAllServer();
                int timeout = RemoteConfig.getInt("timeout");
                progressBar.setProgressBarColorStart(Color.BLUE);
                progressBar.setProgressBarColorEnd(Color.YELLOW);
                progressBar.setProgressBarColorDirection(CircularProgressBar.GradientDirection.TOP_TO_BOTTOM);
                progressBar.setProgressWithAnimation(0, (Long) (long) timeout);
                progressBar.setIndeterminateMode(true);
                progressBar.setProgressBarColorStart(Color.BLUE);
                progressBar.setProgressBarColorEnd(Color.YELLOW);
                progressBar.setProgressBarColorDirection(CircularProgressBar.GradientDirection.TOP_TO_BOTTOM);
                progressBar.setProgressWithAnimation(0, (Long) (long) timeout);
                progressBar.setIndeterminateMode(true);
                // When consent is still needed it returns here, and permissionLauncher calls
                // connect() after approval.
                if (!preparePermission()) {
                    return;
                }
                connect();
            } else {
                AlertDialog.Builder dialogBuilder;
                AdLoader adLoader;
                // Preloads the disconnect ad when dialogShown is false.
                if (!dialogShown) {
                    new AdManager(adHelper);
                    AdManager.preloadDisconnectAd(getActivity());
                }
                dialogBuilder = new AlertDialog.Builder(getActivity());
                LayoutInflater inflater = (LayoutInflater) getActivity()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View dialogView = inflater.inflate(R.layout.disconnect, null);
                dialogBuilder.setView(dialogView);
                dialogBuilder.setCancelable(true);
                AlertDialog alertDialog = dialogBuilder.create();
                Button confirm = (Button) dialogView.findViewById(R.id.disconnect_confirm);
                Button back = (Button) dialogView.findViewById(R.id.back_to_main);
                ProgressBar adLoading = (ProgressBar) dialogView.findViewById(R.id.progressBar3);
                // The confirm button starts disabled, with a spinner shown, while a native ad
                // loads into the dialog view.
                adLoading.setVisibility(View.VISIBLE);
                confirm.setEnabled(false);
                confirm.setActivated(false);
                new AdManager(adHelper);
                adLoader = new AdLoader(getActivity().getApplicationContext());
                adLoader.loadNative(dialogView, getActivity().getApplicationContext());
                // Confirm runs the disconnect ad flow, closes the dialog, stops the core and marks
                // the screen disconnected. Back only closes the dialog.
                confirm.setOnClickListener(v -> {
                    onDisconnectClicked();
                    alertDialog.dismiss();
                    try {
                        V2RayServiceManager.INSTANCE.stopV2rayPoint();
                        handleState("DISCONNECTED");
                    } catch (Exception throwable2) {
                        throwable2.printStackTrace();
                    }
                    dialogShown = false;
                });
                back.setOnClickListener(v -> {
                    alertDialog.dismiss();
                    dialogShown = false;
                });
                alertDialog.show();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }

    }

    /**
     * Finds the process of the V2RayVpnService among running services and kills it by pid. It then
     * always reports DISCONNECTED, even if no matching service was found. It does nothing when
     * detached.
     */
    protected final void stopVpnService() {
        if (getActivity() == null) {
            return;
        }
        if (isVpnRunning()) {
            ActivityManager.RunningServiceInfo service;
            ActivityManager am =
                    (ActivityManager) getContext().
                            getSystemService(Context.ACTIVITY_SERVICE);
            Iterator<ActivityManager.RunningServiceInfo> iterator = am.
                    getRunningServices(Integer.MAX_VALUE).iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    service = null;
                    break;
                }
                service = iterator.next();
                if (V2RayVpnService.class.getName().equals(service.service.getClassName())) {
                    break;
                }
            }
            if (service != null)
                android.os.Process.killProcess(service.pid);

            V2RayServiceManager.INSTANCE.
                    isRunnig(getActivity().getApplicationContext());
        }

        handleState("DISCONNECTED");
    }

    /**
     * Resets the ring to empty, shows the disconnected icon, hides the timer and clears both flags
     * on the UI thread.
     */
    protected void resetUi() {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(() -> {
            // The timer box is hidden only if the screen was connected, so this check must come
            // before the flags are cleared below.
            if (connected) {
                ((LinearLayout) rootView.findViewById(R.id.timer_box)).setVisibility(View.INVISIBLE);
            }
            progressBar.setIndeterminateMode(false);
            progressBar.setProgressDirection(CircularProgressBar.ProgressDirection.TO_RIGHT);
            progressBar.setProgressWithAnimation(0, (Long) 2000L);
            connected = false;
            connecting = false;
            ((ImageView) rootView.findViewById(R.id.connect_state)).setImageDrawable(requireContext().getResources().getDrawable(R.drawable.disconnected));
            timerText.setVisibility(View.INVISIBLE);
        });
    }

    /**
     * Looks through running services for V2RayVpnService in this app's package, comparing names
     * without case. False when detached.
     */
    final boolean isVpnRunning() {
        if (getActivity() == null) {
            return false;
        }
        ActivityManager manager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (V2RayVpnService.class.getName().equalsIgnoreCase(service.service.getClassName())) {
                if (service.service.getPackageName().equalsIgnoreCase(getContext().getPackageName())) {
                    return true;
                }
            }
        }
        return false;
    }
}
