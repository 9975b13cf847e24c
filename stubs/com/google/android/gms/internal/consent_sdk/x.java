// Stand-in for the consent SDK's internals (not served by any registry here): only what
// HomeFragment's loadConsentForm touches.
package com.google.android.gms.internal.consent_sdk;

import com.google.android.ump.UserMessagingPlatform;

/** The listeners waiting for a form. */
public final class x {

    final UserMessagingPlatform.OnConsentFormLoadSuccessListener a;
    final UserMessagingPlatform.OnConsentFormLoadFailureListener b;

    public x(UserMessagingPlatform.OnConsentFormLoadSuccessListener onSuccess,
            UserMessagingPlatform.OnConsentFormLoadFailureListener onFailure) {
        a = onSuccess;
        b = onFailure;
    }
}
