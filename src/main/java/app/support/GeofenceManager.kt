/*
 * Watches the device's position against one circle and reports, on every location update, whether
 * the latest fix lies within the radius of the target point. addGeofence starts high-accuracy
 * updates only when the location permissions are granted and a provider is enabled. It stores the
 * callback so that removeGeofence can stop those updates. Otherwise nothing is requested and the
 * listener is never called.
 */
package app.support

import android.content.Context
import android.location.Location
import android.os.Looper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import logging3.AppLogger
import permissions.PermissionSets

class GeofenceManager(
    private val context: Context,
    private val permissionsManager: PermissionsManager
) {
    /**
     * The client is created on first use, so constructing the manager does not touch Play
     * services.
     */
    private val fusedClient by lazy { getFusedClient() }

    private var locationCallback: LocationCallback? = null

    @JvmName("newFusedClient")
    private fun getFusedClient(): FusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context)

    private fun hasRequiredPermissions() = permissionsManager.hasPermissions(PermissionSets.INSTANCE.locationPermissions as Set<String>) && permissionsManager.isLocationEnabled()

    /**
     * Does nothing when no updates are running; clearing the field lets a later call skip removal.
     */
    fun removeGeofence() {
        AppLogger.tagged().info("GeofenceBuilder", "Remove geofence")
        locationCallback?.let {
            fusedClient.removeLocationUpdates(it)
            locationCallback = null
        }
    }

    fun addGeofence(latitude: Double, longitude: Double, radius: Float, isInsideGeofence: (Boolean) -> Unit) {
        if (hasRequiredPermissions()) {
            val targetLocation = Location("").apply {
                this.latitude = latitude
                this.longitude = longitude
            }

            // Requests a fix about every 2500 ms.
            val locationRequest = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 2500).build()

            val callback = GeofenceCallback(isInsideGeofence, targetLocation, radius)

            locationCallback = callback

            try {
                // Updates arrive on the main looper, so the listener runs on the main thread.
                fusedClient.requestLocationUpdates(locationRequest, callback, Looper.getMainLooper())
            } catch (e: SecurityException) {
                AppLogger.tagged().error("GeofenceBuilder", "Location permission missing", e)
            }
        }
    }

    companion object

    private class GeofenceCallback(
        private val isInsideGeofence: (Boolean) -> Unit,
        private val location: Location,
        private val radius: Float
    ) : LocationCallback() {
        override fun onLocationResult(result: LocationResult) {
            result.lastLocation?.let {
                // distanceTo returns metres, so radius is taken in metres. A result with no last
                // location is skipped rather than reported as outside.
                isInsideGeofence(location.distanceTo(it) <= radius)
            }
        }
    }
}
