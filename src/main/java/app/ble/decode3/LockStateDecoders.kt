package app.ble.decode3

import ble.auth.BleLockStatus
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockModels
import unite.UniteBleLockStatus

/**
 * UNITE models use the Unite status layout. Every other model is decoded as BleLockStatus.
 */
fun LockModels.decodeLockState(raw: ByteArray): DecodedBleInfo =
    when (this) {
        LockModels.UNITE -> UniteBleLockStatus(raw)
        else -> BleLockStatus(raw)
    }

/** The decoders under the name that the lock sessions call them by. */
object LockStateDecoders {
    fun decodeLockState(model: LockModels, raw: ByteArray): DecodedBleInfo = model.decodeLockState(raw)
}
