// Stand-in for the consent SDK's internals (not served by any registry here): only what
// HomeFragment's loadConsentForm touches.
package com.google.android.gms.internal.consent_sdk;

import android.content.Context;

import com.google.android.ump.ConsentInformation;

/** The SDK for one application: its consent information and its form loader. */
public final class bl {

    private static bl instance;

    private final ConsentInformation information = new ConsentInformation();
    private final ab loader;

    private bl(Context context) {
        loader = new ab(context);
    }

    public static synchronized bl a(Context context) {
        if (instance == null) {
            instance = new bl(context.getApplicationContext());
        }
        return instance;
    }

    public ConsentInformation a() {
        return information;
    }

    public ab b() {
        return loader;
    }
}
