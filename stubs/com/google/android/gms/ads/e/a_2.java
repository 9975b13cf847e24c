// Stand-in for the ads SDK's interstitial ad type (the ads SDK is not served by any registry
// here). The stand-in network never gives an ad, so no instance exists.
package com.google.android.gms.ads.e;

public abstract class a_2 {
}
