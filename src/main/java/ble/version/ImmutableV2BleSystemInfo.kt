package ble.version

import app.firmware.BundleFwRevision
import app.firmware.VulcanHwRevision
import com.assaabloy.smartdevicekit.shared.entities.locks.core.systeminfo.BundleValidity
import model.SystemInfo as DeviceSystemInfo

/**
 * Data-class equality compares every field, so two reads differing only in provisioningInfo are
 * unequal.
 */
data class ImmutableV2BleSystemInfo(
    val sku: String,
    val bundleFwRevision: BundleFwRevision,
    val manufactureDate: Long,
    val activationDate: Long,
    val bundleValidity: BundleValidity,
    val provisioningInfo: String,

    /** Vulcan firmware revision in string format. */
    val vulcanFwRevision: String,

    /** Vulcan hardware revision. */
    val vulcanHwRevision: VulcanHwRevision,

    /** Firmware revision in string format. */
    val fwRevision: String,

    /** Wi-Fi controller FW revision in string format. */
    val wifiControllerFwRevision: String,

    val wifiRadioFwRevision: String,

    /** Exterior client FW revision in string format. */
    val exteriorClientFwRevision: String) : DeviceSystemInfo
