/*
 * Chooses a LockHandler for raw bytes by lock spec: UNITE gets RawPayloadSource, and every other
 * spec gets HaloV2EventLogParser.
 */
package app.lock

import app.ble.lock.RawPayloadSource
import ble.auth.HaloV2EventLogParser
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockModels
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockSpec

fun LockSpec.toLockHandler(raw: ByteArray): LockHandler {
    return when (this) {
        LockModels.UNITE -> RawPayloadSource(raw)
        else -> HaloV2EventLogParser(raw)
    }
}
