// Stand-in for the consent SDK's internals (not served by any registry here): only what
// HomeFragment's loadConsentForm touches.
package com.google.android.gms.internal.consent_sdk;

import com.google.android.ump.FormError;

/** An error of the SDK, turned into the public FormError. */
public final class br extends Exception {

    private final int code;

    public br(int code, String message) {
        super(message);
        this.code = code;
    }

    public FormError a() {
        return new FormError(code, getMessage());
    }
}
