// Stand-in for the consent SDK's internals (not served by any registry here): only what
// HomeFragment's loadConsentForm touches.
package com.google.android.gms.internal.consent_sdk;

/** A form configuration: the base URL and the HTML of the form. */
public final class ad {

    public final String a;
    public final String b;

    public ad(String baseUrl, String html) {
        a = baseUrl;
        b = html;
    }
}
