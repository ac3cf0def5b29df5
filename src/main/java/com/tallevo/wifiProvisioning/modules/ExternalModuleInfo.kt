/*
 * Describes a lock's attached module: its type, serial number and enrolment status, each optional.
 */
package com.tallevo.wifiProvisioning.modules

data class ExternalModuleInfo(
    val moduleType: SupportedModuleType?,
    val lockId: String,
    val serialNumber: String?,
    val enrolledStatus: Boolean?
)
