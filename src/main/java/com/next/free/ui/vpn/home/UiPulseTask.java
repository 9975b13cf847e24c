package com.next.free.ui.vpn.home;

import java.util.TimerTask;

import kotlin.h.c_2;

final class UiPulseTask extends TimerTask {
    final HF owner;

    UiPulseTask(HF hf) {
        super();

        this.owner = hf;
    }

    @Override
    public final void run() {
        // A TimerTask runs on the timer's own thread, so its work is posted to the UI thread.
        this.owner.w_2.b.runOnUiThread(() -> {
            c_2.c().a(1024, 2024);
            c_2.c().a(700, 1450);
        });
    }
}
