package viewmodel

import android.bluetooth.BluetoothManager
import android.content.Context
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import androidx.core.location.LocationManagerCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.elnorel.elnorel.legacy.integration.salto.data.ElsaNixConstants
import com.elnorel.elnorel.legacy.integration.salto.data.ElsaNixLocalRepository
import com.elnorel.elnorel.legacy.integration.salto.model.LockStatus
import com.elririx.claysdk.api.ClayResult
import com.elririx.claysdk.api.ClaySDK
import com.elririx.claysdk.api.IDigitalKeyCallback
import com.elririx.claysdk.api.error.ClayErrorCode
import com.elririx.claysdk.api.error.ClayException

/**
 * The Salto KS mobile key screen's state (ElsaNixKeyActivity): the device settings that an opening
 * needs, and the opening itself with the mobile key stored for the connected Salto KS account. A
 * refused opening is tried once more on its own before the screen offers Try again.
 */
class LockViewModel : ViewModel() {

    private val status = MutableLiveData<LockStatus>()
    private var retriesLeft = RETRIES

    fun status(): MutableLiveData<LockStatus> = status

    fun isLocationEnabled(context: Context): Boolean {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return false
        return LocationManagerCompat.isLocationEnabled(manager)
    }

    fun isBluetoothEnabled(context: Context): Boolean =
        (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter?.isEnabled == true

    /** Shows the opening as under way and starts it. */
    fun openLock(context: Context) {
        status.value = LockStatus.UNLOCKING
        startUnlock(context)
    }

    /**
     * Opens the lock with the stored mobile key through the Salto SDK (the claysdk), set up with the
     * environment's public key and the installation id that the device registration gave; with no
     * key or registration stored the opening is denied.
     */
    fun startUnlock(context: Context) {
        val constants = ElsaNixConstants.forCurrentAccount()
        val repository = ElsaNixLocalRepository(constants)
        val mobileKey = repository.getMobileKey()
        val sdk = repository.getRegisteredDevice()?.let { ClaySDK.init(context.applicationContext, constants.publicKey, it.device_uid) }
        if (mobileKey == null || sdk == null) {
            retriesLeft = 0
            status.value = LockStatus.DENIED
            return
        }
        val callback = object : IDigitalKeyCallback {
            override fun onLockFound() {}

            override fun onSuccess(result: ClayResult, auditTrailEvents: String?) = onMain {
                if (result == ClayResult.SUCCESS) status.value = LockStatus.GRANTED else refused(context)
            }

            override fun onFailure(exception: ClayException) = onMain {
                if (exception.errorCode == ClayErrorCode.TIMEOUT_REACHED) status.value = LockStatus.TIMEOUT else refused(context)
            }
        }
        // A key that the SDK can't read is refused at once, not through the callback.
        try {
            sdk.sendDigitalKey(mobileKey, callback)
        } catch (e: ClayException) {
            callback.onFailure(e)
        }
    }

    private fun refused(context: Context) {
        // DENIED is posted while canRetry() still holds, so the screen keeps its button
        // hidden during the retry.
        val retry = canRetry()
        status.value = LockStatus.DENIED
        if (retry) {
            retriesLeft--
            openLock(context)
        }
    }

    private fun onMain(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }

    fun canRetry(): Boolean = retriesLeft > 0

    fun resetRetry() {
        retriesLeft = RETRIES
    }

    private companion object {
        const val RETRIES = 1
    }
}
