/*
 * Checks and requests runtime permissions and reports whether location is switched on.
 * requestPermissions hands the set to Dexter and lets the system dialog appear without a custom
 * rationale. When the request completes, it emits once into a replaying flow and passes true only
 * when every permission was granted. A denial can show a toast, and a Dexter error is logged and
 * reported as false.
 */
package app.support

import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.elnorel.elnorel.R
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.DexterError
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import kotlinx.coroutines.flow.MutableSharedFlow
import logging3.AppLogger

class PermissionsManager(private val context: Context) {
    /**
     * Carries no data, only the fact that a request finished. A replay of one keeps the latest
     * signal for a collector that subscribes later.
     */
    private val permissionResults = MutableSharedFlow<Unit>(replay = 1)

    /**
     * An empty set passes, because all() over no elements is true.
     */
    fun hasPermissions(permissions: Set<String>) = permissions.all {
        ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }

    fun isLocationEnabled(): Boolean {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Either provider is enough; GPS switched off with network location on still counts as
        // enabled.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    fun requestPermissions(
        permissions: Set<String>,
        showRationale: Boolean = true,
        onResult: ((Boolean) -> Unit)? = null
    ) {
        Dexter.withContext(context)
            .withPermissions(permissions)
            .withListener(
                object : MultiplePermissionsListener {
                    override fun onPermissionRationaleShouldBeShown(
                        list: List<PermissionRequest>?,
                        token: PermissionToken?
                    ) {
                        // Continuing skips any app-drawn rationale and goes straight on with the
                        // request.
                        token?.continuePermissionRequest()
                    }

                    override fun onPermissionsChecked(multiplePermissionsReport: MultiplePermissionsReport) {
                        val granted = multiplePermissionsReport.areAllPermissionsGranted()
                        if (granted) {
                            permissionResults.tryEmit(Unit)
                            onResult?.invoke(true)
                        } else {
                            // With showRationale false, a denial is reported silently, only
                            // through onResult.
                            if (showRationale) {
                                Toast.makeText(
                                    context,
                                    context.getString(R.string.error_system_permissions_denied),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                            permissionResults.tryEmit(Unit)
                            onResult?.invoke(false)
                        }
                    }
                }
            )
            .withErrorListener { dexterError -> onPermissionError(onResult, dexterError) }
            .check()
    }

    /**
     * An error ends the same way as a denial for callers: the flow still emits and onResult
     * receives false.
     */
    private fun onPermissionError( onResult: ((Boolean) -> Unit)?, dexterError: DexterError
    ) {
        AppLogger.untagged().verbose(dexterError.toString())
        permissionResults.tryEmit(Unit)
        onResult?.invoke(false)
    }
}
