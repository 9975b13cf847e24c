package com.next.free.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.next.free.util.RemoteConfig;

/**
 * The app's layer over the ad network. The network is a stand-in with no ad to give, so every
 * show reports that nothing was shown and every load ends with no ad.
 */
public class AdManager {

    public AdManager(RemoteConfig config) {
    }

    public static void init(Activity activity) {
    }

    public static void loadAds(Activity activity) {
    }

    public static void loadAd(Activity activity) {
    }

    public static void preloadDisconnectAd(Activity activity) {
    }

    public static boolean showAd(Activity activity, String name) {
        return false;
    }

    public static void showDefaultAd(Activity activity) {
    }

    public static void showLoadedAd(Activity activity) {
    }

    public void loadBanner(Activity activity, View root) {
    }

    public boolean tryShowAd(Activity activity, String name) {
        return showAd(activity, name);
    }

    /**
     * True when the config has a value under the key.
     */
    public boolean isAdDue(String key, Context context) {
        return RemoteConfig.getValue(key) != null;
    }
}
