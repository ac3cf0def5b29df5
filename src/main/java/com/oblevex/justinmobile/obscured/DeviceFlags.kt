/*
 * Reads a device flag byte: bit 0 picks REMOTE over NEAR proximity, and bit 1 drives isFlagSet.
 */
package com.oblevex.justinmobile.obscured

class DeviceFlags(private val flags: Byte) {
    val proximity: Proximity
        get() {
            if (BitUtils.isBitSet(flags, 0)) {
                return Proximity.REMOTE
            }
            return Proximity.NEAR
        }

    val isFlagSet: Boolean
        get() = BitUtils.isBitSet(flags, 1)

    enum class Proximity {
        NEAR, REMOTE
    }
}
