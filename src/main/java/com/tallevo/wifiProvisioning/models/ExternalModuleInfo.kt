package com.tallevo.wifiProvisioning.models

/**
 * A data holder for external module information
 * @param moduleType BLE, ZWAVE, Etc
 * @param lockId id of the lock
 * @param serialNumber serial number of the module
 * @param enrolledStatus Has this lock been enrolled
 */
data class ExternalModuleInfo(
    val moduleType:SupportedModuleType?,
    val lockId: String,
    val serialNumber: String?,
    val enrolledStatus: Boolean?
)
