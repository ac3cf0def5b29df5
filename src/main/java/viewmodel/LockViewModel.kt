package viewmodel

import android.bluetooth.BluetoothManager
import android.content.Context
import android.location.LocationManager
import androidx.core.location.LocationManagerCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.elnorel.elnorel.legacy.integration.salto.data.ElsaNixConstants
import com.elnorel.elnorel.legacy.integration.salto.data.ElsaNixLocalRepository
import com.elnorel.elnorel.legacy.integration.salto.model.LockStatus
import salto.SaltoLockOpener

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

    /** Opens the lock with the stored mobile key; with no key stored the opening is denied. */
    fun startUnlock(context: Context) {
        val mobileKey = ElsaNixLocalRepository(ElsaNixConstants.forCurrentAccount()).getMobileKey()
        if (mobileKey == null) {
            retriesLeft = 0
            status.value = LockStatus.DENIED
            return
        }
        SaltoLockOpener.open(context.applicationContext, mobileKey, SCAN_MILLIS) { outcome ->
            when (outcome) {
                SaltoLockOpener.Outcome.OPENED -> status.value = LockStatus.GRANTED
                SaltoLockOpener.Outcome.NO_ANSWER -> status.value = LockStatus.TIMEOUT
                SaltoLockOpener.Outcome.REFUSED -> {
                    // DENIED is posted while canRetry() still holds, so the screen keeps its button
                    // hidden during the retry.
                    val retry = canRetry()
                    status.value = LockStatus.DENIED
                    if (retry) {
                        retriesLeft--
                        openLock(context)
                    }
                }
            }
        }
    }

    fun canRetry(): Boolean = retriesLeft > 0

    fun resetRetry() {
        retriesLeft = RETRIES
    }

    private companion object {
        const val RETRIES = 1
        const val SCAN_MILLIS = 10_000L
    }
}
