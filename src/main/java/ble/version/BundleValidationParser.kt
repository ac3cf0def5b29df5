/*
 * Decodes a four-byte bundle validation payload. The first byte is read as unsigned and matched
 * against each status code. The last three bytes are kept in order as `unused`.
 */
package ble.version

import com.assaabloy.smartdevicekit.shared.error.DKErrorV2
import u3.DataError
import validation.FirmwareValidationStatus

object BundleValidationParser {
    @Throws(DKErrorV2::class)
    @JvmStatic
    fun parseValidation(data: ByteArray): BleFirmwareBundleValidation {
        // Any other length, including empty, throws the DataError built from the class name and
        // the data.
        if(data.size!=4){
            throw DataError.create(BleFirmwareBundleValidation::class.java.name, data)
        }
        // An unknown code in the first byte falls back to INVALID.
        return BleFirmwareBundleValidation(
            FirmwareValidationStatus.entries.find { it.code == data[0].toUByte() } ?: FirmwareValidationStatus.INVALID,
            data.slice(1..3)
            )
    }
}
