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
