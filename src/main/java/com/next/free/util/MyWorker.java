/*
 * Background work that asks the app to disconnect: doWork sends a local "connectionState"
 * broadcast with type -150 and the "disconnect_arg" int from app_pref, then reports success.
 */
package com.next.free.util;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * The timed disconnect: ends the connection with the token of the current one.
 */
public class MyWorker extends Worker {

    public MyWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        Intent intent = new Intent("connectionState");
        intent.putExtra("type", -150);
        // The token is read when the work runs, not when it was enqueued, so it is the one stored
        // at that moment, or 0 if none is stored.
        intent.putExtra("disconnect_arg", context.getSharedPreferences("app_pref", Context.MODE_PRIVATE)
                .getInt("disconnect_arg", 0));
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        return Result.success();
    }
}
