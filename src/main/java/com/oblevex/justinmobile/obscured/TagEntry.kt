package com.oblevex.justinmobile.obscured

import com.oblevex.justinmobile.obscured.ByteUtils as CrcUtils

/**
 * Represents a tag
 *
 * @property rawData the data that corresponds to the tag
 * @property identifier a TagId object
 * @property flags the flags descriptor object
 * @property isSecured true if the tag is secured and false otherwise
 */
class TagEntry(
        val identifier: TagId,
        var rawData: ByteArray,
        val flags: List<AccessFlag>?,
        val isSecured: Boolean
) {

    /**
     * Hex of rawData, recomputed on every read.
     */
    val rawDataEncoded: String
        get() = CrcUtils.toHexString(rawData)

    /**
     * Bit masks that encodeTags ORs into one access byte and decodeTags tests bit by bit.
     */
    enum class AccessFlag(var value: Byte) {
        WRITE_WITHOUT_SECURITY(0x20.toByte()),
        READ_WITHOUT_SECURITY(0x10.toByte()),
        WRITABLE(0x08.toByte()),
        READABLE(0x04.toByte()),
        REMOVE_IF_ABSENT(0x02.toByte()),
        OVERWRITE_IF_PRESENT(0x01.toByte())
    }

    /**
     * The identifier is compared with ==, while rawData is compared by content and
     * flags through ListEquality.sameElements.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        if (other !is TagEntry) return false
        return (identifier == other.identifier && rawData.contentEquals(other.rawData) && ((flags == null && other.flags == null) ||
                (flags != null && other.flags != null && ListEquality.sameElements(
                        flags,
                        other.flags
                ))) && isSecured == other.isSecured)
    }

    override fun hashCode(): Int {
        var result = identifier.hashCode()
        result = 31 * result + rawData.contentHashCode()
        result = 31 * result + (flags?.hashCode() ?: 0)
        result = 31 * result + isSecured.hashCode()
        return result
    }

    /**
     * Requires non-null flags.
     */
    override fun toString(): String {
        var output = identifier.toString() +"-"+ CrcUtils.toHexString(rawData)
        val stringBuilder = StringBuilder(output)
        for (flag in flags!!) {
            stringBuilder.append(" (").append(flag.name).append(")")
        }
        output = stringBuilder.toString()
        return output
    }

}
