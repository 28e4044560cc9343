// Stand-in for the Crashlytics kit of the Fabric SDK, which no registry serves: records nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
