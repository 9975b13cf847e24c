// Stand-in for the consent SDK's internals (not served by any registry here): only what
// HomeFragment's loadConsentForm touches.
package com.google.android.gms.internal.consent_sdk;

import java.util.concurrent.atomic.AtomicReference;

/** A form being loaded: its configuration, its web view and the listeners waiting for it. */
public final class y {

    public final ad b;
    public final Object c;
    public zzbg d;
    public final AtomicReference<x> e = new AtomicReference<>();

    y(ad config, ag webViewFactory) {
        b = config;
        c = webViewFactory;
    }
}
