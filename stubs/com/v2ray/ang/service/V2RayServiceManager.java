// Stand-in for the V2Ray engine's service manager: starts and stops V2RayVpnService, no core.
package com.v2ray.ang.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

public final class V2RayServiceManager {

    public static final V2RayServiceManager INSTANCE = new V2RayServiceManager();

    private Context context;

    private V2RayServiceManager() {
    }

    public void startV2Ray(Context context) {
        this.context = context.getApplicationContext();
        this.context.startService(new Intent(this.context, V2RayVpnService.class));
    }

    public void stopV2rayPoint() {
        if (context != null) {
            context.stopService(new Intent(context, V2RayVpnService.class));
        }
    }

    public boolean isRunnig(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (V2RayVpnService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
