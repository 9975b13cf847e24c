package com.next.free.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.e.a_2;

import net.chenzo.network.vpn.free.R;

/**
 * Loads the interstitial, native and rewarded ads. The ad network is a stand-in with no ad to
 * give, so loadedAd stays null and nothing is shown.
 */
public class AdLoader {

    public static a_2 loadedAd = null;

    public AdLoader(Context context) {
    }

    public static void showForDisconnect(Activity activity, int disconnectArg) {
    }

    public void showAfterConnect(Context context) {
    }

    public void showRewardedAd(Activity activity) {
    }

    /**
     * The load ends with no ad: the dialog's spinner is hidden and its confirm button enabled.
     */
    public void loadNative(View dialogView, Context context) {
        dialogView.findViewById(R.id.progressBar3).setVisibility(View.GONE);
        dialogView.findViewById(R.id.disconnect_confirm).setEnabled(true);
    }
}
