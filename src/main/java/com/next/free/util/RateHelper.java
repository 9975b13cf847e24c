package com.next.free.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class RateHelper {

    public static void openLink(String url, Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openStorePage(String packageName, Activity activity) {
        openLink("market://details?id=" + packageName, activity);
    }
}
