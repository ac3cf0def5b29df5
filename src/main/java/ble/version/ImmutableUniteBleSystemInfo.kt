/*
 * Holds a lock's decoded system information as display strings plus two Long dates.
 * SystemInfoParser fills it, and it exposes firmwareBundleVersion through JalnoToInfo.
 */
package ble.version

import app.jalnoto.JalnoToInfo
import com.assaabloy.smartdevicekit.shared.entities.locks.core.systeminfo.BundleValidity

data class ImmutableUniteBleSystemInfo (
    val sku: String,
    override val firmwareBundleVersion: String,
    val rawFirmwareBundleVersion:String,
    val bundleValidity: BundleValidity,
    val lockMcuFirmwareRevision: String,
    val bleMcuFirmwareRevision: String,
    val hardwareRevision: String,
    val hardwareVariant: String,
    val manufactureDate: Long,
    val activationDate: Long): JalnoToInfo
