// Stand-in for the consent SDK (not served by any registry here): every update succeeds, consent
// is not required and no form is available.
package com.google.android.ump;

import android.app.Activity;

public class ConsentInformation {

    /** The consent status "not required". */
    private static final int NOT_REQUIRED = 1;

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        onSuccess.onConsentInfoUpdateSuccess();
    }

    /** The consent status. */
    public int a() {
        return NOT_REQUIRED;
    }

    /** Whether a consent form is available. */
    public boolean b() {
        return false;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }
}
