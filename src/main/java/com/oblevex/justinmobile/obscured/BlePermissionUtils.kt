/*
 * Decides which runtime permissions and services BLE scanning needs on the running API level, and
 * reports the first missing one by returning a JustinException rather than throwing it.
 * checkPermissions checks location before Bluetooth, and returns null when nothing is missing or
 * when isBleRequired is false.
 */
package com.oblevex.justinmobile.obscured

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.oblevex.justinmobile.sdk.exceptions.JustinException

open class BlePermissionUtils(
    private val context: Context,
) {
    /**
     * analyze manifest and library
     * do we need location permission
     */
    open fun needsLocationPermission(): Boolean {
        // Location permission is needed only below API S and only when BLE permissions apply at
        // all.
        return isBleRequired && (
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                    false
                else
                    true
                )
    }

    /**
     * analyze manifest and library
     * do we need ble permission
     */
    open val isBleRequired: Boolean
        get() = PermissionHelper.hasTargetSdkAtLeast23(context) && PermissionHelper.isSupported()

    /**
     * check location and BLE permission
     */
    open fun checkPermissions(): JustinException? {
        if (isBleRequired) {
            // Location is checked first, so when both location and Bluetooth permissions are
            // missing only the location error is returned.
            val permissionException: JustinException? = checkLocationPermission()
            if (permissionException != null) {
                return permissionException
            }

            return checkBluetoothPermission()
        }
        return null
    }


    /**
     * check the location permission
     */
    private fun checkLocationPermission(): JustinException? {
        if (!needsLocationPermission()) {
            return null
        }

        // From Q on, fine location is checked, and before Q coarse location; each level returns
        // its own error code.
        val fineLocation: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            Manifest.permission.ACCESS_FINE_LOCATION
        else
            Manifest.permission.ACCESS_COARSE_LOCATION

        if (context.checkCallingOrSelfPermission(fineLocation) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                return JustinException(504)
            } else {
                return JustinException(501)
            }
        }

        return null
    }

    /**
     * check the bluetooth permissions
     */
    open fun checkBluetoothPermission(): JustinException? {
        // check bluetooth permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // check scan permission
            if (context.checkCallingOrSelfPermission(Manifest.permission.BLUETOOTH_SCAN)
                != PackageManager.PERMISSION_GRANTED
            ) {
                // The scan permission is checked before connect, so only the first missing one is
                // reported.
                return JustinException(
                    506
                )
            }
            // check connect permission
            if (context.checkCallingOrSelfPermission(Manifest.permission.BLUETOOTH_CONNECT)
                != PackageManager.PERMISSION_GRANTED
            ) {
                return JustinException(
                    507
                )
            }
        } else {
            // check BLE permissions
            if (context.checkCallingOrSelfPermission(Manifest.permission.BLUETOOTH)
                != PackageManager.PERMISSION_GRANTED ||
                context.checkCallingOrSelfPermission(Manifest.permission.BLUETOOTH_ADMIN)
                != PackageManager.PERMISSION_GRANTED
            ) {
                // Below S, both legacy permissions are required, and missing either one gives the
                // same error.
                return JustinException(
                    404
                )
            }
        }

        return null
    }
}
