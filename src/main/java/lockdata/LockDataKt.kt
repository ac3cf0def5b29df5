/*
 * Wraps raw bytes in a decoded RFID encoding result for a lock spec, and UNITE and every other
 * spec wrap the bytes the same way.
 */
package lockdata

import app.ble.lock.DecodedRfidCardEncodingResult
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockModels
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockSpec

fun LockSpec.toLockData(data: ByteArray): DecodedRfidCardEncodingResult {
    return when (this) {
        LockModels.UNITE -> {
            DecodedRfidCardEncodingResult(data)
        }

        else -> DecodedRfidCardEncodingResult(data)
    }
}
