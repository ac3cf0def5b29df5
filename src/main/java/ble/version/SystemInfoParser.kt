/*
 * Decodes one raw BLE frame into an ImmutableUniteBleSystemInfo by calling a separate decoder for
 * each field. Most results are turned into display strings: the version fields become dotted hex,
 * the validation status is mapped to BundleValidity, the revisions go through toString, and the
 * hardware values become padded hex. The manufacture and activation dates pass through as the
 * decoders return them.
 */
package ble.version

import app.ble.decode.BleActivationDateDecoder
import app.ble.decode.FirmwareBundleValidationDecoder
import app.ble.decode.FirmwareBundleVersionDecoder
import app.ble.decode.HardwareRevisionDecoder
import app.ble.decode.HardwareVariantDecoder
import app.ble.decode.LockMcuFirmwareRevisionDecoder
import app.ble.decode.ManufactureDateDecoder
import app.ble.decode.McuFirmwareRevisionDecoder
import app.ble.decode.SkuDecoder
import app.ble.lock.RawBleFrame
import com.assaabloy.smartdevicekit.shared.entities.locks.core.systeminfo.BundleValidity
import validation.FirmwareValidationStatus

object SystemInfoParser {

    fun parseSystemInfo(raw: RawBleFrame): ImmutableUniteBleSystemInfo {
        val sku = SkuDecoder.decodeSku(raw)
        // Formats the four version fields as hex of at least two uppercase digits joined by dots,
        // e.g. major 1, minor 10, sprint 3, variant 0 gives 01.0A.03.00.
        val firmwareBundleVersion = FirmwareBundleVersionDecoder.decodeFirmwareBundleVersion(raw).let {
                "%02X.%02X.%02X.%02X".format(it.major.toInt(), it.minor.toInt(), it.sprint.toInt(), it.hardwareVariant.toInt())
        }
        val rawFwBundleVersion = FirmwareBundleVersionDecoder.decodeFirmwareBundleVersion(raw).let {
            "%02X.%02X.%02X.%02X".format(it.major.toInt(), it.minor.toInt(), it.sprint.toInt(), it.hardwareVariant.toInt())
        }
        val bundleValidity = run {
            // The when is used as a value and lists both statuses, so adding a status to
            // FirmwareValidationStatus requires a new branch here before this compiles.
            FirmwareBundleValidationDecoder.decodeFirmwareBundleValidation(raw).validation.let {
                when (it) {
                    FirmwareValidationStatus.VALID -> BundleValidity.VALID
                    FirmwareValidationStatus.INVALID -> BundleValidity.INVALID
                }
            }
        }
        // The string template uses the decoder result's toString, so the text follows that type's
        // own formatting.
        val lockMcuFirmwareRevision = LockMcuFirmwareRevisionDecoder.decodeLockMcuFirmwareRevision(raw).let{
                "$it"
        }
        val bleMcuFirmwareRevision = McuFirmwareRevisionDecoder.decodeMcuFirmwareRevision(raw).let{
            "$it"
        }
        // %04X pads to at least four uppercase hex digits, e.g. 0x1A becomes 001A, and larger
        // values are not truncated.
        val hardwareRevision = HardwareRevisionDecoder.decodeHardwareRevision(raw).let {
            "%04X".format(it)
        }
        val hardwareVariant = HardwareVariantDecoder.decodeHardwareVariant(raw).let{
            "%04X".format(it)
        }
        val manufactureDate = ManufactureDateDecoder.decodeManufactureDate(raw)

        val activationDate = BleActivationDateDecoder.decodeActivationDate(raw)
        // Arguments are positional, and several neighbouring parameters are Strings, so a swapped
        // order would still compile.
        return ImmutableUniteBleSystemInfo(
            sku,
            firmwareBundleVersion,
            rawFwBundleVersion,
            bundleValidity,
            lockMcuFirmwareRevision,
            bleMcuFirmwareRevision,
            hardwareRevision,
            hardwareVariant,
            manufactureDate,
            activationDate)
    }

}
