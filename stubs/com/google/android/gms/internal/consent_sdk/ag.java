// Stand-in for the consent SDK's internals (not served by any registry here): only what
// HomeFragment's loadConsentForm touches.
package com.google.android.gms.internal.consent_sdk;

import android.content.Context;

/** Makes the web view a form is shown in. */
public final class ag {

    private final Context context;

    ag(Context context) {
        this.context = context;
    }

    public zzbg a() {
        return new zzbg(context);
    }
}
