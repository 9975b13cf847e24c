// Stand-in for the consent SDK's internals (not served by any registry here): only what
// HomeFragment's loadConsentForm touches.
package com.google.android.gms.internal.consent_sdk;

import android.content.Context;

/** Builds a form from a configuration. */
public final class t {

    private final Context context;
    private ad config;

    t(Context context) {
        this.context = context;
    }

    public t b() {
        return new t(context);
    }

    public void a(ad config) {
        this.config = config;
    }

    public Component a() {
        return new Component();
    }

    public final class Component {
        public y a() {
            return new y(config, new ag(context));
        }
    }
}
