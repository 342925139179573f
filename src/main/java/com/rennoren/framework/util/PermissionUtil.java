/*
 * Reports whether storage, camera plus storage, or fine location permissions are granted, without
 * requesting any.
 */
package com.rennoren.framework.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * 权限检查
 */
public class PermissionUtil {

    public static boolean hasStorage(Context context) {
        return has(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean hasCameraStorage(Context context) {
        return has(context, Manifest.permission.CAMERA) && hasStorage(context);
    }

    public static boolean hasLocation(Context context) {
        return has(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static boolean has(Context context, String permission) {
        // ContextCompat also covers older versions, where permissions are granted at install.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
