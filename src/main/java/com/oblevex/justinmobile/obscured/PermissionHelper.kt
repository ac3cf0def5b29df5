package com.oblevex.justinmobile.obscured

import android.content.Context
import android.location.LocationManager
import android.os.Build

/**
 * Checks around the runtime permission model and the location services.
 */
object PermissionHelper {
    /**
     * @return true if the manifest's targetSdkVersion is at least 23.
     */
    @JvmStatic
    fun hasTargetSdkAtLeast23(context: Context): Boolean {
        // M is API level 23.
        return context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M
    }

    /**
     * @return always true: the running platform supports the M permission model.
     */
    @JvmStatic
    fun isSupported(): Boolean {
        return true
    }

    /**
     * checks if the user has enabled GPS
     */
    fun isGpsEnabled(context: Context): Boolean {
        // isSupported always returns true, so this always queries the location service.
        return if (isSupported()) {
            val locationService: LocationManager =
                context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // Only the GPS provider counts. Any exception from the location service counts as
            // disabled.
            try {
                locationService.isProviderEnabled(LocationManager.GPS_PROVIDER)
            } catch (e: Exception) {
                false
            }
        } else {
            true
        }
    }
}
