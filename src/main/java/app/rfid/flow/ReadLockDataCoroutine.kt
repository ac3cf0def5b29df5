/*
 * Reads the system-info characteristic through the operation queue and wraps the bytes in a type
 * chosen by the reader's lock model.
 */
package app.rfid.flow

import app.ble.lock.RawBleFrame
import app.lock.encode.SystemInfoReader
import app.ble.session.BleOperationQueue
import com.assaabloy.smartdevicekit.shared.entities.locks.shares.LockModels
import ble.auth.DecodedV2BleSystemInfo
import app.ble.decode.RawDataSource as DecodedBleSystemInfo

/**
 * A failed read passes through unchanged, while an exception thrown while wrapping becomes a
 * failed Result.
 */
internal suspend fun BleOperationQueue.ReadLockDataCoroutine(reader: SystemInfoReader): Result<DecodedBleSystemInfo> =
	readValueManually(reader.systemInfoCharacteristic).mapCatching { value ->
		when (reader.model) {
			// UNITE locks get a RawBleFrame; every other model gets a DecodedV2BleSystemInfo.
			LockModels.UNITE -> RawBleFrame(value)
			else -> DecodedV2BleSystemInfo(value)
		}
	}
