/*
 * Predicate for Flow.first that accepts any non-null DataStatus, so waiting on the status flow
 * ends once a status is present.
 */
package com.tallevo.provisioning.firmwareUpdates.firmwareUpdateTask

import com.tallevo.provisioning.firmwareUpdates.firmwareUpdateTask.EuropaFirmwareUpdateTask.DataStatus

internal class TransferDataStatusCheck : suspend (DataStatus?) -> Boolean {
    override suspend fun invoke(value: DataStatus?): Boolean = value != null
}
