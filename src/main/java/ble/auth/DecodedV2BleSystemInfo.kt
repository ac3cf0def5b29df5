/*
 * Decodes the raw system-info payload into a SystemInfo. The shared SKU, date and provisioning
 * decoders receive this object and read the bytes through the source interfaces, using the ranges
 * it overrides. Private getters slice the version fields straight from raw. Each getter recomputes
 * from raw on every access, with nothing cached, and throws InsufficientDataLength when its bytes
 * lie beyond the array. Equality and hashing follow the array contents.
 */
package ble.auth

import bundle.RawBundleValidity
import com.assaabloy.smartdevicekit.shared.entities.locks.core.systeminfo.BundleValidity
import app.ble.decode.ActivationDateSource
import app.ble.decode.BleActivationDateDecoder
import app.ble.decode.ManufactureDateDecoder
import app.ble.decode.ManufactureDateSource
import app.ble.decode.ProvisioningInfoDecoder
import app.ble.decode.RawDataSource
import app.ble.decode.SkuDecoder
import app.ble.decode.SkuSource
import ble.version.BytePairVersion
import ble.version.QuadVersionC as ProvisioningInfo
import ble.version.QuadVersionA
import ble.version.QuadVersionB
import ble.version.QuadVersionC
import ble.version.QuadVersionD
import ble.version.QuadVersionE
import ble.version.ImmutableV2BleSystemInfo as V2BleSystemInfo
import ble.version.VulcanHwRevision as VulcanHwRevisionSource
import ble.version.joinHex
import errors.InsufficientDataLength
import errors.createError
import app.firmware.BundleFwRevision
import app.firmware.VulcanHwRevision
import model.SystemInfo

/**
 * Byte layout: 0..7 SKU, 8..9 and 10..11 the two Vulcan revisions, 12..15 BLE firmware, 16..19
 * Wi-Fi controller, 20..23 Wi-Fi radio, 24..27 bundle firmware, 28..31 and 32..35 the overridden
 * range and dataRange, 36 the validity byte, and 44..47 the exterior client revision in 48-byte
 * payloads. Byte 27 is read twice: once as the last bundle byte and once as the variant flag.
 */
internal data class DecodedV2BleSystemInfo(
    val raw: ByteArray,
): RawDataSource, SkuSource,
    ManufactureDateSource,
    ActivationDateSource {
    override fun getBytes(): ByteArray = raw

    /**
     * The bundle-validity getter requires at least 36 bytes, so a shorter payload makes this call
     * throw. For a 36-byte payload, validity is VALID and the exterior client revision is an empty
     * string. A null provisioning info also becomes an empty string.
     */
    override fun toSystemInfo(): SystemInfo = V2BleSystemInfo(
        // Sku-related fields
        sku = SkuDecoder.decodeSku(this),
        // Version-related fields
        bundleFwRevision = this.bundleFwRevision,
        manufactureDate = ManufactureDateDecoder.decodeManufactureDate(this),
        activationDate = BleActivationDateDecoder.decodeActivationDate(this),
        bundleValidity = this.bundleValidity.let {
            // The match covers both RawBundleValidity entries, so adding an entry forces a new
            // branch here.
            when(it){
                RawBundleValidity.VALID -> BundleValidity.VALID
                RawBundleValidity.INVALID -> BundleValidity.INVALID
            }
        },
        provisioningInfo = this.provisioningInfo?.toString() ?: "",
        vulcanFwRevision = this.vulcanNrf52FwRevision.toString(),
        vulcanHwRevision = this.vulcanNrf21FwRevision,

        // Firmware-related fields
        fwRevision = this.bleFwRevision.toString(),
        wifiControllerFwRevision = this.bleWifiControllerFwRevision.toString(),
        wifiRadioFwRevision = this.bleWifiRadioFwRevision.toString(),
        exteriorClientFwRevision = this.bleExteriorClientFwRevision?.toString() ?: ""
    )

    /**
     * Used only as a minimum-length check: at least 25 bytes before the exterior revision is
     * considered.
     */
    private val exteriorClientFwRevisionIndex: Int = 24

    // A payload of exactly this size carries no validity byte and counts as valid
    private val bundleValidityIndex: Int = 36

    // Byte whose upper nibble tells whether the hardware revision has a variant
    private val vulcanHwVariantFlagIndex: Int = 27

    // Sku-related fields
    override val skuRange: IntRange
        get() = 0..7

    private val vulcanFwRevisionRange: IntRange
        get() = 8..9

    private val vulcanHwRevisionRange: IntRange
        get() = 10..11

    private val bleFwRevisionRange: IntRange
        get() = 12..15

    private val bleWifiControllerFwRevisionRange: IntRange
        get() = 16..19

    private val bleWifiRadioFwRevisionRange: IntRange
        get() = 20..23

    private val bundleFwRevisionRange: IntRange
        get() = 24..27

    /**
     * These overrides come from the implemented source interfaces and are read by the shared
     * decoders, not by this class.
     */
    override val range: IntRange
        get() = 28..31

    override val dataRange: IntRange
        get() = 32..35

    // Version-related fields
    private val bundleFwRevision: BundleFwRevision
        get() {
            // The check uses the last index of the range, but the error reports the first index.
            if (bundleFwRevisionRange.last >= raw.size) {
                throw InsufficientDataLength.createError(
                    "DecodedBleBundleFwRevision.bleBundleFwRevision: Insufficient data length for the data array",
                    bundleFwRevisionRange.first,
                    dataSize = raw.size
                )
            }
            // toUByte makes bytes 0x80..0xFF read as 128..255 instead of negative values.
            val first = raw[bundleFwRevisionRange.first].toUByte()
            val second = raw[bundleFwRevisionRange.first + 1].toUByte()
            val third = raw[bundleFwRevisionRange.first + 2].toUByte()
            val fourth = raw[bundleFwRevisionRange.first + 3].toUByte()
            // The first string is QuadVersionA.joinHex over the four bytes. The second is the
            // upper nibble of byte 27: for 0x3A, 58 shr 4 gives 3, so it is "3".
            val revision = QuadVersionA(first, second, third, fourth)
            return BundleFwRevision(
                revision.joinHex(listOf(first, second, third, fourth)),
                ((fourth.toInt() shr 4) and 0xF).toUByte().toString()
            )
        }

    private val bundleValidity: RawBundleValidity
        get() = when {
            raw.size == bundleValidityIndex -> RawBundleValidity.VALID
            raw.size < bundleValidityIndex -> throw InsufficientDataLength.createError(
                "DecodedBleBundleValidity.bleBundleValidity: Insufficient data length for the data array",
                bundleValidityIndex,
                dataSize = raw.size
            )
            else -> {
                val value = raw[bundleValidityIndex].toUByte()
                // The byte is compared with each entry's value, and an unmatched byte falls back
                // to INVALID rather than throwing.
                RawBundleValidity.entries.firstOrNull { it.value == value } ?: RawBundleValidity.INVALID
            }
        }

    /**
     * May be null, which toSystemInfo turns into an empty string.
     */
    private val provisioningInfo: ProvisioningInfo?
        get() = ProvisioningInfoDecoder.decodeProvisioningInfo(this)

    private val vulcanNrf52FwRevision: BytePairVersion
        get() {
            if (vulcanFwRevisionRange.last >= raw.size) {
                throw InsufficientDataLength.createError(
                    "DecodedBleVulcanFwRevision.bleVulcanFwRevision: Insufficient data length for the data array",
                    vulcanFwRevisionRange.first,
                    dataSize = raw.size
                )
            }
            val start = vulcanFwRevisionRange.first
            return BytePairVersion(raw[start].toUByte(), raw[start + 1].toUByte())
        }

    private val vulcanNrf21FwRevision: VulcanHwRevision
        get() {
            // Byte 27 is the furthest index needed, so the payload must hold at least 28 bytes.
            if (vulcanHwRevisionRange.last >= raw.size || vulcanHwVariantFlagIndex >= raw.size) {
                throw InsufficientDataLength.createError(
                    "DecodedBleVulcanHwRevision.bleVulcanHwRevision: Insufficient data length for the data array",
                    vulcanHwRevisionRange.first,
                    dataSize = raw.size
                )
            }
            val first = raw[vulcanHwRevisionRange.first].toUByte()
            val second = raw[vulcanHwRevisionRange.first + 1].toUByte()
            // The byte is sign-extended by toInt, but any byte of 0x10 or more still gives a
            // nonzero shift. 0x90 gives -112 shr 4 = -7, so it has a variant; 0x05 gives 0, so it
            // does not.
            val hasVariant = raw[vulcanHwVariantFlagIndex].toInt() shr 4 != 0
            // With a variant, the low nibble of the second byte is used: a second byte of 0x2B
            // gives 11, rendered as "11". Without a variant it is "0".
            val variant: UByte = if (hasVariant) second and 0x0Fu else 0u
            return VulcanHwRevision(
                VulcanHwRevisionSource(first, second, hasVariant).joinHex(listOf(first, second)),
                variant.toString()
            )
        }

    // Firmware-related fields
    private val bleFwRevision: QuadVersionB
        get() {
            if (bleFwRevisionRange.last >= raw.size) {
                throw InsufficientDataLength.createError(
                    "DecodedBleFwRevision.bleFwRevision: Insufficient data length for the data array",
                    bleFwRevisionRange.first,
                    dataSize = raw.size
                )
            }
            val start = bleFwRevisionRange.first
            // The four bytes are passed unsigned, in payload order. The two Wi-Fi getters below
            // follow the same check-then-read pattern over their own ranges.
            return QuadVersionB(
                raw[start].toUByte(),
                raw[start + 1].toUByte(),
                raw[start + 2].toUByte(),
                raw[start + 3].toUByte()
            )
        }

    private val bleWifiControllerFwRevision: QuadVersionC
        get() {
            if (bleWifiControllerFwRevisionRange.last >= raw.size) {
                throw InsufficientDataLength.createError(
                    "DecodedBleWifiControllerFwRevision.bleWifiControllerFwRevision: Insufficient data length for the data array",
                    bleWifiControllerFwRevisionRange.first,
                    dataSize = raw.size
                )
            }
            val start = bleWifiControllerFwRevisionRange.first
            return QuadVersionC(
                raw[start].toUByte(),
                raw[start + 1].toUByte(),
                raw[start + 2].toUByte(),
                raw[start + 3].toUByte()
            )
        }

    private val bleWifiRadioFwRevision: QuadVersionD
        get() {
            if (bleWifiRadioFwRevisionRange.last >= raw.size) {
                throw InsufficientDataLength.createError(
                    "DecodedBleWifiRadioFwRevision.bleWifiRadioFwRevision: Insufficient data length for the data array",
                    bleWifiRadioFwRevisionRange.first,
                    dataSize = raw.size
                )
            }
            val start = bleWifiRadioFwRevisionRange.first
            return QuadVersionD(
                raw[start].toUByte(),
                raw[start + 1].toUByte(),
                raw[start + 2].toUByte(),
                raw[start + 3].toUByte()
            )
        }

    // Only payloads of 48 bytes carry the exterior client revision
    private val bleExteriorClientFwRevision: QuadVersionE?
        get() {
            if (exteriorClientFwRevisionIndex >= raw.size) {
                throw InsufficientDataLength.createError(
                    "DecodedBleExteriorClientFwRevision.bleExteriorClientFwRevision: Insufficient data length for the data array",
                    exteriorClientFwRevisionIndex,
                    dataSize = raw.size
                )
            }
            // A 48-byte payload yields a revision; every other size of 25 bytes or more yields
            // null.
            return when (raw.size) {
                44 -> {
                    raw.sliceArray(40..43)
                    null
                }
                // Bytes 44..47 are read unsigned, in order, into the four version parts.
                48 -> {
                    val bytes = raw.sliceArray(44..47)
                    QuadVersionE(
                        bytes.first().toUByte(),
                        bytes[1].toUByte(),
                        bytes[2].toUByte(),
                        bytes[3].toUByte()
                    )
                }
                else -> null
            }
        }

    /**
     * Overridden so that two instances with equal byte contents are equal; the generated
     * data-class equals would compare the arrays by reference. The index and range members are
     * fixed values, so they always match, and only raw can differ.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DecodedV2BleSystemInfo

        if (!raw.contentEquals(other.raw)) return false
        if (exteriorClientFwRevisionIndex != other.exteriorClientFwRevisionIndex) return false
        if (bundleValidityIndex != other.bundleValidityIndex) return false
        if (vulcanHwVariantFlagIndex != other.vulcanHwVariantFlagIndex) return false
        if (skuRange != other.skuRange) return false
        if (vulcanFwRevisionRange != other.vulcanFwRevisionRange) return false
        if (vulcanHwRevisionRange != other.vulcanHwRevisionRange) return false
        if (bleFwRevisionRange != other.bleFwRevisionRange) return false
        if (bleWifiControllerFwRevisionRange != other.bleWifiControllerFwRevisionRange) return false
        if (bleWifiRadioFwRevisionRange != other.bleWifiRadioFwRevisionRange) return false
        if (bundleFwRevisionRange != other.bundleFwRevisionRange) return false
        if (range != other.range) return false
        if (dataRange != other.dataRange) return false

        return true
    }

    /**
     * Matches equals: contentHashCode hashes the array contents, and the constant members add the
     * same amount to every instance.
     */
    override fun hashCode(): Int {
        var result = raw.contentHashCode()
        result = 31 * result + exteriorClientFwRevisionIndex
        result = 31 * result + bundleValidityIndex
        result = 31 * result + vulcanHwVariantFlagIndex
        result = 31 * result + skuRange.hashCode()
        result = 31 * result + vulcanFwRevisionRange.hashCode()
        result = 31 * result + vulcanHwRevisionRange.hashCode()
        result = 31 * result + bleFwRevisionRange.hashCode()
        result = 31 * result + bleWifiControllerFwRevisionRange.hashCode()
        result = 31 * result + bleWifiRadioFwRevisionRange.hashCode()
        result = 31 * result + bundleFwRevisionRange.hashCode()
        result = 31 * result + range.hashCode()
        result = 31 * result + dataRange.hashCode()
        return result
    }
}
