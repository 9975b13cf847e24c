package com.next.free.util;

import android.os.Handler;
import android.os.Looper;

public class TaskScheduler {

    /**
     * Posts itself to the main looper and runs runnable after the delay, unless a caller has set
     * runnable to null by then.
     */
    public static class DelayedRunnable implements Runnable {
        public Runnable runnable;

        public DelayedRunnable(Runnable runnable, long delayMillis) {
            this.runnable = runnable;
            new Handler(Looper.getMainLooper()).postDelayed(this, delayMillis);
        }

        @Override
        public void run() {
            Runnable task = runnable;
            if (task != null) {
                task.run();
            }
        }
    }
}
