/*
 * Static checks of whether storage or fine-location permissions are currently granted to a
 * context.
 */
package com.misanix.hellaspath.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionsUtil {

    static final byte REQUEST_PERMISSION_STORAGE = 1;

    /**
     * True only when both read and write external storage are granted; the write check runs only
     * after read passes.
     */
    static boolean isStoragePermissionGranted(Context context)
    {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            return false ;

        } else {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                return false ;
            }

        }
        return true;
    }

    /**
     * Reports whether fine location is granted; coarse location alone does not satisfy this check.
     */
    static boolean isFineLocationPermissionGranted(Context context)
    {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return false ;
        } else
            return true ;
    }



}
