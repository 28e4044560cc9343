// Stand-in for the Google Mobile Ads SDK, which no registry here serves in a form that runs on
// the JVM: no ad is ever served.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
