/*
 * Listener told a permission's name when it changes, is granted or removed.
 */
package com.evrenia.permissions;

public interface PermissionListener
{

    void permissionsChanged( String permission );
    void permissionsGranted( String permission );
    void permissionsRemoved( String permission );

}
