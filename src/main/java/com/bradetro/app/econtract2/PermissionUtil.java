/*
 * Checks camera and external-storage write permission for a Cordova plugin and requests only the
 * ones not yet granted.
 */
package com.bradetro.app.econtract2;

import android.Manifest;
import android.util.Log;

import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PermissionHelper;

public class PermissionUtil {
    private static final String TAG = "PermissionUtil";

    /**
     * Returns true only when both permissions are already held. Otherwise it starts an
     * asynchronous request and returns false at once; the outcome arrives later in the plugin's
     * permission callback tagged with requestCode.
     */
    public static boolean checkAppPermission(CordovaPlugin plugin, int requestCode)
    {
        boolean has = false;
        boolean hasCameraPermission = PermissionHelper.hasPermission(plugin, Manifest.permission.CAMERA);
        boolean hasStoragePermission = PermissionHelper.hasPermission(plugin, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Log.i(TAG, "Camera Permission is: " + hasCameraPermission);
        Log.i(TAG, "Storage Permission is: " + hasStoragePermission);

        String[] permissions = null;
        // Missing only storage, for example, skips the first two branches and requests
        // WRITE_EXTERNAL_STORAGE alone.
        if(!hasCameraPermission && !hasStoragePermission)
        {
            permissions = new String[] {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
        else if(!hasCameraPermission)
        {
            permissions = new String[] {Manifest.permission.CAMERA};
        }
        else if(!hasStoragePermission)
        {
            permissions = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
        else
        {
            has = true;
        }

        if(permissions != null)
        {
            PermissionHelper.requestPermissions(plugin, requestCode, permissions);
        }
        return has;
    }
}
