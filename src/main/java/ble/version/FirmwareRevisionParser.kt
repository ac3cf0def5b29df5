package ble.version

import com.assaabloy.smartdevicekit.shared.error.DKErrorV2
import u3.DataError

object FirmwareRevisionParser {
    @Throws(DKErrorV2::class)
    @JvmStatic
    fun parseVersion(data: ByteArray): FirmwareBundleVersion {
        // Anything but four bytes throws. Example: a last byte of 0x21 gives 1 then 2. Masking
        // after toInt keeps a negative byte such as 0xF1 at 1 and 15.
        if(data.size!=4){
            throw DataError.create(FirmwareBundleVersion::class.java.name, data)
        }
        // The last byte holds two values: its low nibble, then its high nibble.
        return FirmwareBundleVersion(
            data[0].toUByte(),
            data[1].toUByte(),
            data[2].toUByte(),
            (data[3].toInt() and 0x0F).toUByte(),
            ((data[3].toInt() and 0xF0)shr(4)).toUByte())
    }
}
