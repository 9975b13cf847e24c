// Stand-in for the consent SDK's internals (not served by any registry here): only what
// HomeFragment's loadConsentForm touches.
package com.google.android.gms.internal.consent_sdk;

/** The load timeout: a form still loading when it runs fails with code 4. */
public final class v implements Runnable {

    private final y form;

    public v(y form) {
        this.form = form;
    }

    @Override
    public void run() {
        x listeners = form.e.getAndSet(null);
        if (listeners != null) {
            listeners.b.onConsentFormLoadFailure(new br(4, "The form timed out.").a());
        }
    }
}
