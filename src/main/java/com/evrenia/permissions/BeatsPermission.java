package com.evrenia.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Runtime permission checks and requests. init must run first (MainApplication does it), since
 * checkPermission checks against that context.
 */
public class BeatsPermission {

    private static final int REQUEST_CODE = 1001;

    private static Context sContext;
    /**
     * Callback of the latest request. The requesting activity receives the result in its own
     * onRequestPermissionsResult.
     */
    private static PermissionCallback sCallback;

    public static void init(Context context) {
        sContext = context;
    }

    public static boolean checkPermission(String permission) {
        return ContextCompat.checkSelfPermission(sContext, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when the user refused the permission before without choosing "don't ask again".
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * Shows the system request for permissions; the answer arrives in the activity's
     * onRequestPermissionsResult.
     */
    public static void askForPermission(Activity activity, String[] permissions, PermissionCallback callback) {
        sCallback = callback;
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
    }
}
