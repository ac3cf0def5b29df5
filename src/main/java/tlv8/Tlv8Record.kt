/*
 * Holds one type-length-value record whose length is taken from its data, with equality based on
 * the array's contents.
 */
package tlv8

import java.util.Arrays

/**
 * Type-Length-Value
 *    1B    1B       NB
 */
data class Tlv8Record(
    val type: Byte,
    val data: ByteArray
) {

    /**
     * Set once from data.size; arrays cannot be resized, so it always matches data.
     */
    val length: Int

    init {
        length = data.size
    }

    /**
     * Overridden because the generated data-class equals compares arrays by reference; here, the
     * same type and the same bytes make two records equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other?.javaClass != Tlv8Record::class.java) return false

        other as Tlv8Record

        if (type != other.type) return false
        if (length != other.length) return false
        if (!Arrays.equals(data, other.data)) return false

        return true
    }

    /**
     * Mixes the same fields as equals; changing data's bytes later changes the hash, so records
     * must not be mutated while in hashed collections.
     */
    override fun hashCode(): Int {
        var result = type.toInt()
        result = 31 * result + length
        result = 31 * result + Arrays.hashCode(data)
        return result
    }
}
