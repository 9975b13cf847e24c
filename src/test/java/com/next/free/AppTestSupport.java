package com.next.free;

import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.os.Looper;

import com.next.free.ui.vpn.MainActivity;

import com.next.free.util.RemoteConfig;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Shared by the tests: the config from a JSON text written with single quotes, and waiting. */
public final class AppTestSupport {

    public static final String SERVERS = "'servers':["
            + "{'name':'Frankfurt','country':'Germany','address':'vmess://one\\nvmess://two','type':'free','no':'v2ray','main_type':'1','s':5},"
            + "{'name':'Paris','country':'France','address':'{}','type':'free','no':'custom','main_type':'1','s':3},"
            + "{'name':'Tokyo','country':'Japan','address':'vmess://three','type':'pro','no':'v2ray','main_type':'2','s':4}]";

    public static void loadConfig(String json) {
        new RemoteConfig(json.replace('\'', '"'), (byte) 0);
    }

    /**
     * Starts the app from its launcher activity. Animations end at once: Robolectric's frames move
     * its clock, so the ring's endless animation would keep the looper busy forever.
     */
    public static MainActivity start() {
        ValueAnimator.setDurationScale(0f);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Moves the clock 10 ms at a time, and lets background threads work, until the condition
     * holds.
     */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not reached");
        }
    }

    private AppTestSupport() {
    }
}
