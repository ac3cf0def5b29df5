package com.oblevex.justinmobile.obscured

/**
 * Frame format:
 * 0: response signature
 * 1: response version
 * 2: COMMAND identifier being responded
 * 4: status flags
 */
open class ResponseFrame(private val data: ByteArray) {

    init {
        if (data == null) throw IllegalArgumentException("Null argument")
        // This length check keeps indexes 0 to 4 in the getters in bounds.
        if (data.size < 5) throw IllegalArgumentException("Invalid data length")
    }

    /**
     * Check if signature and version are correct
     */
    open fun hasValidHeader(): Boolean =
        (
            data[0] == (-103).toByte() &&
                data[1] == 1.toByte()
            )

    /**
     * The command that this frame is responding to.
     */
    open fun getCommand(): Byte = data[2]

    /**
     * Flags that indicate the lock status.
     */
    open fun getStatus(): DeviceFlags {
        // Byte 3 is never read; the status sits at index 4.
        return DeviceFlags(data[4])
    }

    open fun isNear(): Boolean = getStatus().proximity == DeviceFlags.Proximity.NEAR
}
