/*
 * Shows the result screen after a VPN connection attempt: onCreateView sets up the rating prompt,
 * an optional promotional banner and an ad, then starts PingTask. PingTask probes up to three
 * configured URLs on a background thread, then on the main thread may wait for an interstitial
 * before updateConnectionState draws either the failed state (with a local broadcast) or the
 * connected state (flag, halved ping, reward button, scheduled auto-disconnect worker). The ping
 * field is written by the background probe and read when rendering, and rootView and menuButton
 * must already be set by onCreateView when the result arrives. SharedPreferences files "timers",
 * "app_pref" and "kotlin-pref" supply counters, timestamps and the chosen server name.
 */
package com.next.free.ui.vpn.home;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkRequest;
import androidx.work.impl.WorkManagerImpl;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.next.free.ads.AdLoader;
import com.next.free.ads.AdManager;
import com.next.free.ui.vpn.MainActivity;
import com.next.free.util.MyWorker;
import com.next.free.util.RateHelper;
import com.next.free.util.RemoteConfig;
import com.next.free.util.TaskScheduler;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import net.chenzo.network.vpn.free.R;

public class ConnectedFragment extends Fragment {
    View rootView = null;
    ImageButton menuButton;
    RemoteConfig config = null;

    /**
     * Starts at 500 but is overwritten by checkConnection before the connected state displays it,
     * halved.
     */
    int ping = 500;

    // Time of a HEAD request in milliseconds, or -1 on failure
    public static int measurePing(String url, int timeout) {
        // Only getResponseCode is timed; it performs the connect and request, so connect time is
        // included. The timeout applies to connect and read separately, so a slow server can take
        // about twice the timeout before failing. A URL that is not HTTP fails the cast with a
        // runtime exception, which is not caught here but is caught by checkConnection.
        long startTime;
        long endTime;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("HEAD");

            startTime = System.currentTimeMillis();
            connection.getResponseCode();
            endTime = System.currentTimeMillis();
        } catch (IOException e) { return -1; }

        return (int) (endTime - startTime);
    }

    /**
     * Matches the English display name case-insensitively against every ISO country, e.g.
     * "germany" becomes "de". A null or unmatched name gives "", so the flag URL then ends in just
     * ".png".
     */
    public static String getCountryCode(String country) {
        if (country == null) {
            return "";
        }

        String[] isoCountryCodes = Locale.getISOCountries();
        for (String code : isoCountryCodes) {
            Locale locale = new Locale("en", code);
            if (country.equalsIgnoreCase(locale.getDisplayCountry(Locale.ENGLISH))) {
                return code.toLowerCase();
            }
        }

        return "";
    }

    /**
     * Inner class so the background result can update the fragment's ping, rootView and
     * menuButton.
     */
    public final class PingTask extends AsyncTask {
       @Override protected final Object doInBackground(Object[] params) {
           return checkConnection();
        }

        @Override protected final void onPostExecute(Object result) {

            Boolean connectionResult = (Boolean) result;
            // The fragment may have been detached while the probe ran, so nothing is drawn then.
            if (getActivity() == null) { return;}

            AdManager adManager = new AdManager(new RemoteConfig());
            Context context = getContext();
            new RemoteConfig();
            // An ad is considered only when the "exit_connect_time" timer says it is due;
            // otherwise the result is drawn at once.
            if (adManager.isAdDue("exit_connect_time", context)) {

                if (AdLoader.loadedAd == null) {

                        // Check for the ad up to three times before going on
                        int retryDelay = RemoteConfig.getInt("load_ad_timeout") / 3;
                        new TaskScheduler.DelayedRunnable(() -> {

                                // Ad
                                if (AdLoader.loadedAd != null) {
                                    AdManager.showLoadedAd(getActivity()); updateConnectionState(connectionResult); return;
                                }

                                // Ad
                                new TaskScheduler.DelayedRunnable(() -> {
                                        // Ad
                                        if (AdLoader.loadedAd != null) {
                                            AdManager.showLoadedAd(getActivity()); updateConnectionState(connectionResult); return;
                                        }
                                    new TaskScheduler.DelayedRunnable(() -> {
                                            // After the third wait the result is drawn whether or
                                            // not an ad has loaded, so the screen never stays in
                                            // the checking state.
                                            com.google.android.gms.ads.e.a_2 mInterstitialAd = AdLoader.loadedAd;
                                            if (mInterstitialAd != null) {
                                                AdManager.showLoadedAd(getActivity()); updateConnectionState(connectionResult); return;
                                            }
                                            AdManager.showLoadedAd(getActivity()); updateConnectionState(connectionResult); return;
                                        }, retryDelay);
                                }, retryDelay);
                        }, retryDelay);
                        // Returning here stops the immediate updateConnectionState below, since
                        // the delayed chain draws the result instead.
                        return;
                }
                AdManager.showLoadedAd(getActivity());
            }
            updateConnectionState(connectionResult);
        }

        private void updateConnectionState(Boolean connectionResult) {
            // Checked again because this may run several seconds after onPostExecute, when the
            // fragment may be gone.
            if (getActivity() == null || getContext() == null) {
                return;
            }
            menuButton.setVisibility(View.VISIBLE);

            if (!connectionResult) {
                ((ImageView) rootView.findViewById(R.id.lottie_connected)).setImageDrawable(requireContext().getResources().getDrawable(R.drawable.disconnected));
                TextView errorText = rootView.findViewById(R.id.BAD_CONNECTION_TEXT);
                errorText.setText(RemoteConfig.getText("text-6"));
                errorText.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.CHECK_CONNECTION_TEXT).setVisibility(View.GONE);
                // The stored disconnect_arg (default 0) is forwarded with type -150 on the
                // "connectionState" action for local receivers to act on the failed check.
                int disconnectArg = getActivity().getSharedPreferences("app_pref", Context.MODE_PRIVATE).getInt("disconnect_arg", 0);
                Intent intent = new Intent("connectionState");
                intent.putExtra("type", -150);
                intent.putExtra("disconnect_arg", disconnectArg);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                new AdManager(new RemoteConfig());
                AdManager.showLoadedAd(getActivity());
            } else {

                // Clears all of the app's WorkManager work before possibly enqueuing a new
                // disconnect worker, so earlier scheduled workers do not also fire.
                WorkManagerImpl.getInstance(getContext()).cancelAllWork();

                int disconnectAfterTime = RemoteConfig.getInt("disconnect_after_time");
                // A value of 0 turns auto-disconnect off; the value is in seconds.
                if (disconnectAfterTime != 0) {
                    // Schedules the worker that disconnects after the configured delay
                    WorkRequest.Builder builder = new OneTimeWorkRequest.Builder(MyWorker.class);
                    TimeUnit timeUnit = TimeUnit.SECONDS;
                    builder.setInitialDelay(disconnectAfterTime, timeUnit);
                    // Headroom between now and Long.MAX_VALUE; a delay of 3600 s is 3,600,000 ms,
                    // far below it, while a huge configured value throws on the main thread.
                    long millis = Long.MAX_VALUE - System.currentTimeMillis();
                    if (millis <= timeUnit.toMillis(disconnectAfterTime)) {
                        throw new IllegalArgumentException("The given initial delay is too large and will cause an overflow!");
                    } else {
                        // The tag lets the worker be found or cancelled by name elsewhere.
                        builder.addTag("JB_MARS_VPN");
                        OneTimeWorkRequest workRequest = (OneTimeWorkRequest) builder.build();
                        WorkManagerImpl.getInstance(getContext()).enqueue(Collections.singletonList(workRequest));
                    }
                }

                // Defaults to "germany", so with no saved server the flag requested is the
                // configured base plus "de.png".
                String serverName = getActivity().getSharedPreferences("kotlin-pref", Context.MODE_PRIVATE).getString("servername", "germany");
                ImageView ServerFlag = rootView.findViewById(R.id.country_flag);
                String flagsUrl = RemoteConfig.getString("flags");
                RequestBuilder<Drawable> flagRequest = Glide.with(getActivity().getApplicationContext()).load(flagsUrl + getCountryCode(serverName) + ".png");
                flagRequest.circleCrop().into(ServerFlag);
                ServerFlag.setClipToOutline(true);

                ((ImageView) rootView.findViewById(R.id.lottie_connected)).setImageDrawable(requireContext().getResources().getDrawable(R.drawable.connected));

                // Halves the probe time before showing it, e.g. 240 ms is shown as 120; with
                // always_connect the random 0 to 199 becomes 0 to 99.
                ping /= 2;


                TextView okText1 = (rootView.findViewById(R.id.OK_CONNECTION_TEXT));
                Button rewardBtn = rootView.findViewById(R.id.rwrd_btn);
                okText1.setText(RemoteConfig.getText("text-5"));
                okText1.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.CHECK_CONNECTION_TEXT).setVisibility(View.GONE);


                TextView pingText = rootView.findViewById(R.id.PING);
                pingText.setText(RemoteConfig.getText("text-19") + " :  " + ping + RemoteConfig.getText("text-20"));
                pingText.setVisibility(View.VISIBLE);


                // A config text of literally "null" hides the button; INVISIBLE keeps its space in
                // the layout.
                if (RemoteConfig.getText("text-23").equalsIgnoreCase("null")) {
                    rewardBtn.setVisibility(View.INVISIBLE);
                } else {
                    rewardBtn.setVisibility(View.VISIBLE);
                }

                rewardBtn.setText(RemoteConfig.getText("text-23"));
                // Each click creates a new AdLoader and shows a rewarded ad, then swaps the error
                // text view's message to text-24.
                rewardBtn.setOnClickListener(v -> {
                    new AdManager(config);
                    new AdLoader(getActivity().getApplicationContext()).showRewardedAd(getActivity());

                    TextView errorText = rootView.findViewById(R.id.BAD_CONNECTION_TEXT);
                    errorText.setText(RemoteConfig.getText("text-24"));

                });

                Drawable icon = rewardBtn.getBackground();
                // SRC_IN keeps the background's shape and alpha but replaces its colour with solid
                // red.
                icon.setColorFilter(Color.parseColor("#FF0000"), PorterDuff.Mode.SRC_IN);

                AdManager adManager1 = new AdManager(new RemoteConfig());
                AdManager.showLoadedAd(getActivity());
            }
        }

        /**
         * Runs on the background thread. With always_connect set to "true" no network is used.
         * Otherwise ping_url_1 is tried, and ping_url_2 and ping_url_3 only in turn after the one
         * before failed, a URL of "-1" meaning none. Any exception, including config lookups,
         * counts as a failed connection.
         */
        final private Boolean checkConnection() {
                try {
                    if (RemoteConfig.getString("always_connect").equalsIgnoreCase("true")) {
                        ping = new Random().nextInt(200);
                        return true;
                    }

                    ping = measurePing(RemoteConfig.getString("ping_url_1"), RemoteConfig.getInt("ping_timeout"));
                    if (ping == -1) {
                        if ("-1".equals(RemoteConfig.getString("ping_url_2"))) { return false; }
                        ping = measurePing(RemoteConfig.getString("ping_url_2"), RemoteConfig.getInt("ping_timeout"));
                    } else {
                        return true;
                    }

                    if (ping == -1) {
                        if ("-1".equals(RemoteConfig.getString("ping_url_3"))) { return false; }
                        ping = measurePing(RemoteConfig.getString("ping_url_3"), RemoteConfig.getInt("ping_timeout"));
                        if (ping == -1) { return false; }
                    } else  { return true; }

                } catch (Exception ignored) {
                    return false;
                }
                return true;
        }
    }


    /**
     * Applies the banner rules from the nested "admob" config for adName in order: enabled status,
     * even or odd open count, minimum opens, then minimum seconds since the last show. For
     * example, with even_odd "odd" and open_counts 4 it returns false, and with time 3600 and a
     * last show 1200 s ago it also returns false. Any exception hides the banner.
     */
    private static boolean shouldShowBanner(String adName, Context context) {

        try {
            SharedPreferences preferences = context.getSharedPreferences("timers", 0);

            // Banner must be enabled
            if (!(RemoteConfig.getNestedBoolean("admob", adName, "status"))) {
                return false;
            }

            // Show only on even or odd app opens when configured
            int openTimes = preferences.getInt("open_counts", 0);
            String oddOrEven = RemoteConfig.getNestedString("admob", adName, "even_odd");
            if (oddOrEven.equalsIgnoreCase("even")) {
                if (openTimes % 2 != 0) { return false; }
            }
            else if (oddOrEven.equalsIgnoreCase("odd")) {
                if (openTimes % 2 == 0) { return false; }
            }


            // Wait for the required number of opens
            int requiredTimes = RemoteConfig.getNestedInt("admob", adName, "after");
            if (openTimes < requiredTimes) {
                return false;
            }

            // Respect the minimum interval in seconds between shows
            int showPeriod = RemoteConfig.getNestedInt("admob", adName, "time");
            // A stored value of 0 means never shown, so the interval check is skipped; times are
            // seconds, matching what openLink stores.
            Long lastShowTime = preferences.getLong(adName, 0);

            if (lastShowTime != 0 && showPeriod != 0) {

                long currentTime = System.currentTimeMillis() / 1000;
                long timeElapsed = currentTime - lastShowTime;

                if (timeElapsed < showPeriod) { return false; }
            }

            return true;

        } catch (Exception e) { e.printStackTrace();}

        return false;
    }

    /**
     * Records the click time under the fixed key "connected_banner" whatever the URL, which
     * shouldShowBanner later reads as the last show time.
     */
    private void openLink(String url) {
        try {
            Context context = getContext();
            try {
                // Records when the banner was last opened
                long currentTime = System.currentTimeMillis() / 1000;
                SharedPreferences pref = context.getSharedPreferences("timers", 0);
                SharedPreferences.Editor edit = pref.edit();
                edit.putLong("connected_banner", currentTime);
                edit.apply();
            } catch (Exception e) {
                e.printStackTrace();
            }


            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // http and googlechrome links are pinned to the browser package named here and market
            // links to the store package; any other scheme is left for the system to resolve.
            if (url.startsWith("http") || url.startsWith("googlechrome")) {
                String packageName = "com.android.chrome";
                intent.setPackage(packageName);
            } else if (url.startsWith("market")) {
                String packageName = "com.android.vending";
                intent.setPackage(packageName);
            }

            try {
                getActivity().startActivity(intent);

            } catch (ActivityNotFoundException e) {
                // Clearing the package lets any installed app handle the link; if none can, the
                // exception reaches the outer catch and is only printed.
                intent.setPackage(null);
                getActivity().startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaving this view also tries to show any already loaded ad.
     */
    @Override
    public final void onDestroyView() {
        new AdManager(new RemoteConfig());
        AdManager.showLoadedAd(getActivity());
        super.onDestroyView(); }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.connected, container, false);

        menuButton = rootView.findViewById(R.id.cmenuBtn);
        // The counter is decremented alongside the pop so MainActivity's depth stays in step with
        // the back stack.
        menuButton.setOnClickListener(v -> {
            MainActivity.backStackDepth--;
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            fragmentManager.popBackStack();
        });

        config = new RemoteConfig();

        // The prompt shows only when lunch_count equals review_lunch_count, e.g. both 3; the count
        // is then stored as 4, so this screen shows it once for that value. Both being -1 keeps it
        // hidden.
        int enabledLunch = RemoteConfig.getInt("review_lunch_count");
        SharedPreferences pref2 = getContext().getSharedPreferences("timers", Context.MODE_PRIVATE);
        RatingBar ratingBar;
        int lunchCount = pref2.getInt("lunch_count", 0);
        ratingBar = (RatingBar) rootView.findViewById(R.id.ratingBar);
        LinearLayout ratingLayout = (LinearLayout) rootView.findViewById(R.id.ratingDx);

        if (enabledLunch == -1 && lunchCount == -1) { // default case
            ratingLayout.setVisibility(View.INVISIBLE);

        } else if (lunchCount == enabledLunch) {

            ratingLayout.setVisibility(View.VISIBLE);

            SharedPreferences.Editor editor2 = pref2.edit();
            editor2.putInt("lunch_count", lunchCount + 1);
            editor2.apply();


            // Any rating change, whatever the stars, opens the store page for the configured
            // google_play package.
            ratingBar.setOnRatingBarChangeListener((ratingBar1, rating, fromUser) -> {
                String packageName = RemoteConfig.getString("google_play");
                RateHelper rateHelper = new RateHelper();
                rateHelper.openStorePage(packageName, getActivity());
            });

        } else {
            ratingLayout.setVisibility(View.INVISIBLE);

        }


        ((TextView) rootView.findViewById(R.id.CHECK_CONNECTION_TEXT)).setText(RemoteConfig.getText("text-4"));


        // Started after rootView and menuButton are set, because the task's result handling reads
        // both.
        PingTask pingTask = new PingTask();
        pingTask.execute();



        RemoteConfig remoteClass = config;
        // The banner's image, texts and link all come from config; the button, icon and container
        // each open the same URL.
        if (shouldShowBanner("connected_banner", getContext())) {
            LinearLayout container2 = rootView.findViewById(R.id.connected_banner);
            container2.setVisibility(View.VISIBLE);
            ImageView icon22 = rootView.findViewById(R.id.icon);
            RequestBuilder<Drawable> bannerImageRequest = Glide.with(getActivity().getApplicationContext()).load(RemoteConfig.getNestedString("admob", "connected_banner", "image"));
            bannerImageRequest.into(icon22);
            icon22.setClipToOutline(true);
            ((TextView) rootView.findViewById(R.id.text1)).setText(RemoteConfig.getText("text-7"));
            ((TextView) rootView.findViewById(R.id.text2)).setText(RemoteConfig.getText("text-8"));
            Button button2;
            button2 = rootView.findViewById(R.id.button);
            button2.setText(RemoteConfig.getText("text-9"));
            button2.setOnClickListener(v -> { openLink(RemoteConfig.getNestedString("admob", "connected_banner", "url")); });
            icon22.setOnClickListener(v -> { openLink(RemoteConfig.getNestedString("admob", "connected_banner", "url")); });
            container2.setOnClickListener(v -> { openLink(RemoteConfig.getNestedString("admob", "connected_banner", "url")); });
        }

        RemoteConfig remoteClass1 = config;
        AdManager adManager = new AdManager(remoteClass1);
        // If no "connect" ad can be shown now, loading one begins so that later checks of
        // AdLoader.loadedAd may find it.
        if (!adManager.tryShowAd(getActivity(), "connect")) {
            AdManager.loadAd(getActivity());
        }

        return rootView;
    }
}
