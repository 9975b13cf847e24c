/*
 * A timer task whose runs each post to the owning fragment's UI thread, where two random numbers
 * are drawn and discarded.
 */
package com.next.free.ui.vpn.home;

import java.util.TimerTask;

import kotlin.random.Random;

final class UiPulseTask extends TimerTask {
    final HomeFragment owner;

    UiPulseTask(HomeFragment hf) {
        super();

        this.owner = hf;
    }

    @Override
    public final void run() {
        this.owner.getActivity().runOnUiThread(() -> {
            Random.Default.nextInt(1024, 2024);
            Random.Default.nextInt(700, 1450);
        });
    }
}
