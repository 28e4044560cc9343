// Stand-in for the Facebook Audience Network SDK, which cannot run on the JVM (it loads its own
// code at run time): no ad is ever served.
package com.facebook.ads;

public interface Ad {
}
