// Stand-in for the consent SDK's internals (not served by any registry here): only what
// HomeFragment's loadConsentForm touches.
package com.google.android.gms.internal.consent_sdk;

import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

/** The form loader: a builder source and the form configuration of the last update (none here). */
public final class ab {

    public final t a;
    public final AtomicReference<ad> b = new AtomicReference<>();

    ab(Context context) {
        a = new t(context);
    }
}
