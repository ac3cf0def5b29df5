/*
 * Decides whether an unlock may proceed by checking the device's current position against a
 * tenant's building geofence. The public suspend entry point loads the tenant through the injected
 * repository. checkTenantGeofence then checks the geofence flag, location permission and location
 * services. checkGeofenceWithRadius converts the radius to meters, and checkLocationInGeofence
 * waits up to five seconds for a fused location fix. Each refusal logs a warning and posts a toast
 * on the main looper. A missing tenant or a failed load yields true, while a null context or a
 * failed location check yields false.
 */
package com.elnorel.elnorel.utils

import account.terms.CallService
import analytics.events.DistanceConverter
import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import java.util.concurrent.atomic.AtomicBoolean
import app.support.PermissionsManager
import com.apollographql.apollo3.cache.normalized.FetchPolicy
import com.elnorel.elnorel.R
import com.elnorel.elnorel.model.domain.BmxTenant
import com.elnorel.elnorel.model.domain.Geofence
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import kotlinx.coroutines.flow.first
import logging3.AppLogger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import permissions.PermissionSets

class GeofencingHelper : KoinComponent {

    /**
     * Injected through Koin and read only by loadTenantData.
     */
    private val repository: CallService by inject()

    /**
     * Returns true only when a fix arrives before the deadline and lies within radius meters of
     * location; for example, with radius 50 a fix 42 m away gives true and one 60 m away gives
     * false.
     */
    @SuppressLint("MissingPermission")
    private fun checkLocationInGeofence(context: Context, location: Location, radius: Float): Boolean {
        return try {
            val fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
            val locationRequest = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 1000).build()

            // Written by the callback before locationReceived is set, so the waiting code reads it
            // only after the flag turns true.
            var isInsideGeofence = false
            val locationReceived = AtomicBoolean(false)

            val locationCallback = object : LocationCallback() {
                override fun onLocationResult(locationResult: LocationResult) {
                    // A result with no lastLocation leaves the flag false, so the wait keeps
                    // going.
                    locationResult.lastLocation?.let { currentLocation ->
                        isInsideGeofence = location.distanceTo(currentLocation) <= radius
                        locationReceived.set(true)
                    }
                }
            }

            // Callbacks run on the main looper, so the polling loop below must run on a different
            // thread for a fix to be delivered before the deadline.
            fusedLocationClient.requestLocationUpdates(
                locationRequest,
                locationCallback,
                Looper.getMainLooper()
            )

            // The deadline is absolute, and the loop checks it every 100 ms, so the wait can
            // overrun five seconds by up to one sleep.
            val timeout = System.currentTimeMillis() + 5000

            // Block until a location arrives or the timeout passes
            while (!locationReceived.get() && System.currentTimeMillis() < timeout) {
                Thread.sleep(100)
            }

            // Updates are removed whether or not a fix came, so only fixes from this wait affect
            // the result.
            fusedLocationClient.removeLocationUpdates(locationCallback)

            if (!locationReceived.get()) {
                AppLogger.instance.logWarningMessage("GeofencingHelper", "Location timeout during geofence check")
                context.getString(R.string.widget_geofence_location_timeout).postToast(context)
                return false
            }

            if (!isInsideGeofence) {
                AppLogger.instance.logWarningMessage("GeofencingHelper", "User outside geofence for unlock")
                context.getString(R.string.widget_geofence_outside_message).postToast(context)
                return false
            }

            AppLogger.instance.logInfo("GeofencingHelper", "User inside geofence, allowing unlock")
            true
        } catch (e: SecurityException) {
            AppLogger.instance.logErrorMessage("GeofencingHelper", "Security exception during geofence check", e)
            context.getString(R.string.widget_geofence_permission_error).postToast(context)
            false
        } catch (e: Exception) {
            AppLogger.instance.logErrorMessage("GeofencingHelper", "Error during geofence check", e)
            context.getString(R.string.widget_geofence_error).postToast(context)
            false
        }
    }

    /**
     * The geofence is enforced only when the tenant flag is on and the building has a geofence;
     * otherwise the check passes with true. Permission is checked before location services, so the
     * user sees at most one of those two toasts.
     */
    private fun checkTenantGeofence(context: Context, tenant: BmxTenant): Boolean {
        val isGeofenceEnabled = tenant.geofenceEnabled
        val geofence = tenant.building?.geofence

        if (isGeofenceEnabled && geofence != null) {
            val permissionsManager = PermissionsManager(context)
            val hasLocationPermissions = permissionsManager.hasPermissions(PermissionSets.INSTANCE.locationPermissions as Set<String>)
            val isLocationEnabled = permissionsManager.isLocationEnabled()

            if (!hasLocationPermissions) {
                AppLogger.instance.logWarningMessage("GeofencingHelper", "Location permission not granted for unlock")
                context.getString(R.string.widget_geofence_location_permission_required).postToast(context)
                return false
            }
            if (!isLocationEnabled) {
                AppLogger.instance.logWarningMessage("GeofencingHelper", "Location services not enabled for unlock")
                context.getString(R.string.widget_geofence_location_services_disabled).postToast(context)
                return false
            }
            return checkGeofenceWithRadius(context, geofence)
        }

        AppLogger.instance.logInfo("GeofencingHelper", "Geofencing not enabled for tenant: ${tenant.id}")
        return true
    }

    private fun checkGeofenceWithRadius(context: Context, geofence: Geofence): Boolean {
        // Only the coordinates are set, since distanceTo needs nothing else from this Location.
        val buildingLocation = Location("").apply {
            latitude = geofence.latitude
            longitude = geofence.longitude
        }

        // A FEET radius goes through DistanceConverter, while a METERS radius is used unchanged;
        // either way the result is narrowed to Float for distanceTo.
        val radiusInMeters = when (geofence.radiusUnit) {
            Geofence.RadiusUnit.FEET -> DistanceConverter.feetToMeters(geofence.radius)
            Geofence.RadiusUnit.METERS -> geofence.radius
        }.toFloat()

        return checkLocationInGeofence(context, buildingLocation, radiusInMeters)
    }

    /**
     * A null context is refused outright, but a tenant that is not found or fails to load lets the
     * unlock proceed.
     */
    suspend fun checkGeofencingRequirementsWithTenantLoad(context: Context?, tenantId: String): Boolean {
        if (context == null) return false

        return try {
                // Fetch tenant data to get geofence information
                val tenant = loadTenantData(tenantId)
                if (tenant == null) {
                    AppLogger.instance.logWarningMessage("GeofencingHelper", "Tenant not found for ID: $tenantId, allowing unlock")
                    true // If we can't find the tenant, allow the unlock
                } else {
                    checkTenantGeofence(context, tenant)
                }
        } catch (e: Exception) {
            AppLogger.instance.logErrorMessage("GeofencingHelper", "Error loading tenant data for geofencing check", e)
            // If we can't fetch the data, allow the unlock to proceed
            true
        }
    }

    /**
     * Takes only the first emission under a cache-first policy and picks the first tenant whose id
     * contains tenantId as a substring. For example, "t-12" would match id "t-123". Any error
     * yields null, so the caller treats it as a missing tenant.
     */
    private suspend fun loadTenantData(tenantId: String): BmxTenant? {
        return try {
            repository.fetchTenants(FetchPolicy.CacheFirst).first().getOrNull()?.find { it.id.contains(tenantId) }
        } catch (e: Exception) {
            AppLogger.instance.logErrorMessage("GeofencingHelper", "Error fetching tenant data", e)
            null
        }
    }

    /**
     * Posting to the main looper lets toasts be raised from whatever thread runs the check.
     */
    private fun String.postToast(context: Context) {
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(context, this@postToast, Toast.LENGTH_SHORT).show()
        }
    }

    companion object
}
