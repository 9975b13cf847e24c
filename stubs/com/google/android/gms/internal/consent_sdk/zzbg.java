// Stand-in for the consent SDK's internals (not served by any registry here): only what
// HomeFragment's loadConsentForm touches.
package com.google.android.gms.internal.consent_sdk;

import android.content.Context;
import android.webkit.WebView;

/** The web view a form is shown in. */
public final class zzbg extends WebView {

    public zzbg(Context context) {
        super(context);
    }
}
