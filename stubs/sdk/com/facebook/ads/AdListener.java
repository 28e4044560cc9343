// Stand-in for the Facebook Audience Network SDK, which cannot run on the JVM (it loads its own
// code at run time): no ad is ever served.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
