// Stand-in for Play Core in-app updates: there is no store here, so it always answers that no
// update is available.
package com.google.android.play.core.install.model;

public class AppUpdateType {
    public static final int FLEXIBLE = 0;
    public static final int IMMEDIATE = 1;
}
