// Stand-in for the consent SDK (not served by any registry here).
package com.google.android.ump;

public class ConsentRequestParameters {

    private final boolean underAgeOfConsent;

    public ConsentRequestParameters(Builder builder) {
        underAgeOfConsent = builder.a;
    }

    public static class Builder {
        /** Whether the user is under the age of consent. */
        public boolean a;
    }
}
