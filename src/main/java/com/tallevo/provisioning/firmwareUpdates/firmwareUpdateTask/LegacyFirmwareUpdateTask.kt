/*
 * Provides the legacy implementation of the firmware-transfer interface, which takes the same
 * image stream, size, attempt number and optional chunk-size callback.
 */
package com.tallevo.provisioning.firmwareUpdates.firmwareUpdateTask

import com.tallevo.provisioning.firmwareUpdates.FirmwareUpdateState
import kotlinx.coroutines.flow.Flow
import java.io.InputStream

internal class LegacyFirmwareUpdateTask : IFirmwareUpdateTask {
    override suspend fun transferFirmwareImage(
        firmwareImage: InputStream,
        imageSize: Int,
        attempt: Int,
        callback: IFirmwareUpdateTask.TransferCallback?
    ): Flow<FirmwareUpdateState> = TODO("Not yet implemented")
}
