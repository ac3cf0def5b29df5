/*
 * Inspects a progress response and stops the update when the lock reports BATTERY_LOW; every other
 * state returns normally.
 */
package com.tallevo.provisioning.firmwareUpdates.firmwareUpdateTask

import com.tallevo.provisioning.firmwareUpdates.firmwareUpdateTask.EuropaFirmwareUpdateTask.ProgressResponse
import com.tallevo.provisioning.firmwareUpdates.firmwareUpdateTask.EuropaFirmwareUpdateTask.ProgressState

internal class TransferFirmwareImageProgressCheck : suspend (ProgressResponse) -> Unit {
    override suspend fun invoke(value: ProgressResponse) {
        if (value.state == ProgressState.BATTERY_LOW) {
            // This is an Error rather than an Exception, so handlers that catch only Exception do
            // not intercept it.
            throw Error("Battery Level is Low for Lock, Cannot proceed with OTA")
        }
    }
}
