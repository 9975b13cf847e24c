// Stand-in for the consent SDK's internals (not served by any registry here): only what
// HomeFragment's loadConsentForm touches.
package com.google.android.gms.internal.consent_sdk;

import android.os.Handler;
import android.os.Looper;

/** The main thread: its handler, and a check that the caller is on it. */
public final class bd {

    public static final Handler a = new Handler(Looper.getMainLooper());

    public static void a() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Must be called on the main thread.");
        }
    }
}
