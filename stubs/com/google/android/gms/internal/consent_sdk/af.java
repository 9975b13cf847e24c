// Stand-in for the consent SDK's internals (not served by any registry here): only what
// HomeFragment's loadConsentForm touches.
package com.google.android.gms.internal.consent_sdk;

import android.webkit.WebViewClient;

/** The client of a form's web view. */
public final class af extends WebViewClient {

    private final zzbg webView;

    public af(zzbg webView) {
        this.webView = webView;
    }
}
