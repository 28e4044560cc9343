/*
 * Callback receiving the outcome of a permission request: granted or refused.
 */
package com.evrenia.permissions;

public interface PermissionCallback {

    void permissionGranted();
    void permissionRefused();
}
