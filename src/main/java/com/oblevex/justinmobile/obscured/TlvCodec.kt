/*
 * Encodes and decodes ASN.1 BER-style TLV sequences. encode writes, for each Tlv, a header
 * carrying the class, the primitive/constructed flag and the tag number, then a short- or
 * long-form length, then the raw value, and concatenates the results. decode walks the bytes from
 * a start index. parseTlv reads tag, length and value in that order and reports how many bytes it
 * consumed, so the loop can advance. Malformed or truncated input throws IllegalArgumentException,
 * and no partial list is returned.
 */
package com.oblevex.justinmobile.obscured

import kotlin.math.ceil
import kotlin.math.ln
import kotlin.math.pow

private typealias TagClass = Asn1TagClass
private typealias TagType = Asn1EncodingType

internal class TlvCodec {

    companion object {

        private val BIT_MASKS = listOf(
            byteArrayOf(0x00, 0x00, 0x00, 0x7F.toByte()),
            byteArrayOf(0x00, 0x00, 0x3F.toByte(), 0x80.toByte()),
            byteArrayOf(0x00, 0x1F.toByte(), 0xC0.toByte(), 0x00),
            byteArrayOf(0x0F.toByte(), 0xE0.toByte(), 0x00, 0x00),
        )

        /**
         * Puts the class number in the top two bits; a class value of 2 becomes 0x80, which
         * parseTagClass maps back to ContextSpecific.
         */
        private fun tagClassBits(tagClass: TagClass): Byte {
            return (tagClass.getClassType().toInt() shl 6 and 0xC0).toByte()
        }

        /**
         * Only the lowest bit of the content type survives, placed at 0x20, the bit that
         * parseTagType reads.
         */
        private fun tagTypeBits(tagType: TagType): Byte {
            return (tagType.getContentType().toInt() shl 5 and 0x20).toByte()
        }

        private fun zeroedArray(size: Int): ByteArray {
            val bs = ByteArray(size)
            bs.fill(0)
            return bs
        }

        // Spreads the tag number into 7-bit groups, one group per byte.
        private fun encodeTagNumber(tagNumber: Long): ByteArray? {
            // The tag number is cut to an Int; a null from ByteUtils.bitwiseOr makes this method
            // return null, which the !! in encodeTagHeader turns into a NullPointerException.
            val bs = ByteUtils.intToBytes(tagNumber.toInt())
            var result = zeroedArray(bs.size)
            for (i in bs.indices) {
                result = ByteUtils.bitwiseOr(
                    ByteUtils.shiftBitsRight(ByteUtils.bitwiseAnd(bs, BIT_MASKS[i]), i),
                    result
                ) ?: return null
            }
            return result
        }

        private fun encodeTagHeader(tlv: Tlv): ByteArray {
            val classBits = tagClassBits(tlv.tlvClass)
            val typeBits = tagTypeBits(tlv.contentType)
            val tagNumber = encodeTagNumber(tlv.tag)!!
            val header = encodeTagNumberBytes(tagNumber)
            // Class and type bits are merged into the first header byte, which is either the tag
            // number itself or the 0x1F marker of the long form.
            header[0] = (classBits.toInt() or header[0].toInt() or typeBits.toInt()).toByte()
            return header
        }

        // Short tags fit in the header byte; longer ones use the 0x1F marker followed by base-128 digits.
        private fun encodeTagNumberBytes(bs: ByteArray): ByteArray {
            val trimmed = trimLeadingZeros(bs)
            if (trimmed.isEmpty()) {
                return byteArrayOf(0x00)
            }
            // A single trimmed byte of 30 or less is stored directly; a single byte of 31 becomes
            // 1F 1F, because 31 in the low five bits would read as the long-form marker.
            if (trimmed.size == 1 && trimmed[0] <= 30) {
                return byteArrayOf(trimmed[0])
            }
            // Every byte but the last gets the continuation bit 0x80, and the last has it cleared,
            // which is how parseTagNumber finds the end.
            for (i in 0 until trimmed.size - 1) {
                trimmed[i] = (trimmed[i].toInt() or 0x80).toByte()
            }
            trimmed[trimmed.size - 1] = (trimmed[trimmed.size - 1].toInt() and 0x7F).toByte()
            return prependByte(0x1F, trimmed)
        }

        private fun trimLeadingZeros(bs: ByteArray): ByteArray {
            val first = bs.indexOfFirst { it != 0.toByte() }
            return if (first != -1) {
                bs.copyOfRange(first, bs.size)
            } else {
                ByteArray(0)
            }
        }
    }

    /**
     * An empty list reaches concatAll and throws UnsupportedOperationException.
     */
    fun encode(tlvs: List<Tlv>): ByteArray {
        val encoded = tlvs.map {
            encodeTlv(it)
        }
        return concatAll(encoded)
    }

    private fun encodeTlv(u: Tlv): ByteArray {
        val header = encodeTagHeader(u)
        val length = encodeLengthOf(u)
        val value = getValue(u)
        val result = ByteArray(header.size + length.size + value.size)
        System.arraycopy(header, 0, result, 0, header.size)
        System.arraycopy(length, 0, result, header.size, length.size)
        System.arraycopy(value, 0, result, header.size + length.size, value.size)
        return result
    }

    private fun encodeLengthOf(u: Tlv): ByteArray {
        val length = getValue(u).size
        return encodeLength(encodeInt(length))
    }

    private fun getValue(u: Tlv): ByteArray {
        return u.value
    }

    private fun encodeInt(i: Int): ByteArray {
        return ByteUtils.intToBytes(i)
    }

    /**
     * Lengths below 0x80 take one byte; otherwise a byte of 0x80 ORed with the byte count precedes
     * them, so a trimmed single byte C8 becomes 81 C8, and zero becomes 00.
     */
    private fun encodeLength(bs: ByteArray): ByteArray {
        val bsTrimmed = trimLeadingZeros(bs)
        if (bsTrimmed.isEmpty()) {
            return byteArrayOf(0x00)
        }
        return if (bsTrimmed.size == 1 && Integer.compareUnsigned(java.lang.Byte.toUnsignedInt(bsTrimmed[0]), 0x80) < 0) {
            byteArrayOf(bsTrimmed[0])
        } else {
            ByteUtils.concat(
                byteArrayOf((bsTrimmed.size or 0x80).toByte()),
                bsTrimmed
            )!!
        }
    }

    private fun concatAll(list: List<ByteArray>): ByteArray {
        if (list.isEmpty()) {
            throw UnsupportedOperationException("Empty collection can't be reduced.")
        }
        var result = list[0]
        for (i in 1 until list.size) {
            result = result + list[i]
        }
        return result
    }

    private fun nextPowerOfTwo(i: Int): Int {
        // Rounds up through logarithms: 3 gives 4, 5 gives 8 and 1 gives 1.
        return 2.0.pow(ceil(ln(i.toDouble()) / ln(2.0))).toInt()
    }
    private fun decodeUnsigned(bs: ByteArray): Long {
        var original = bs
        // Left-pads with zero bytes to a power-of-two size before ByteUtils.bytesToLong, so that
        // three length bytes 01 00 00 become 00 01 00 00.
        val delta = nextPowerOfTwo(original.size) - original.size
        if (delta > 0) {
            val alignedBytes = ByteArray(original.size + delta)
            System.arraycopy(original, 0, alignedBytes, delta, original.size)
            original = alignedBytes
        }
        return ByteUtils.bytesToLong(original)
    }

    private fun parseTagClass(b: Byte): TagClass {
        val value = b.toInt() shr 6 and 0x03
        return when (value) {
            0x00 -> TagClass.Universal
            0x01 -> TagClass.Application
            0x02 -> TagClass.ContextSpecific
            0x03 -> TagClass.Private
            else -> throw IllegalArgumentException("this should never happen.")
        }
    }

    private fun parseTagType(b: Byte): TagType {
        val value = b.toInt() shr 5 and 0x01
        return if (value == 0) TagType.Primitive else TagType.Constructed
    }

    private fun parseLength(bs: ByteArray, i: Int): Pair<ByteArray, Int> {
        var index = i
        if (index >= bs.size) {
            throw IllegalArgumentException("Truncated TLV length")
        }
        val length = bs[index++]
        // The byte is sign-extended after masking, so any length byte with bit 7 set makes shr 7
        // yield -1 and selects the long form.
        val isExtended = (length.toInt() and 0x7F.inv()).toByte().toInt() shr 7 != 0
        val lengthInBytes = (length.toInt() and 0x7F).toByte()
        return if (isExtended) {
            // The long form allows at most eight length bytes and no more than remain; for 82 01
            // 2C the buffer is 01 2C and the index advances three bytes.
            if (lengthInBytes.toInt() > Long.SIZE_BYTES || lengthInBytes.toInt() > bs.size - index) {
                throw IllegalArgumentException("Invalid TLV length field")
            }
            val lengthBuffer = ByteArray(lengthInBytes.toInt())
            repeat(lengthInBytes.toInt()) {
                lengthBuffer[it] = bs[index++]
            }
            lengthBuffer to index
        } else {
            byteArrayOf(lengthInBytes) to index
        }
    }

    private fun reverseToLong(bs: ByteArray): Long {
        var result: ByteArray? = ByteArray(bs.size)

        var k = bs.size - 1
        for (j in 0 until bs.size) {
            var permuted = ByteArray(bs.size)
            permuted[k] = bs[k]
            // The last byte is shifted by 0, the one before it by 1, and so on, with the pieces
            // ORed together, mirroring the per-group shifts of encodeTagNumber.
            permuted = ByteUtils.shiftBits(permuted, j)
            result = result?.let { ByteUtils.bitwiseOr(permuted, it) }
            k--
        }

        var aligned = result!!

        val delta = nextPowerOfTwo(aligned.size) - aligned.size
        if (delta > 0) {
            val alignedBytes = ByteArray(aligned.size + delta)
            System.arraycopy(aligned, 0, alignedBytes, delta, aligned.size)
            aligned = alignedBytes
        }
        return ByteUtils.bytesToLong(aligned)
    }

    private fun parseTagNumber(bs: ByteArray, i: Int): Pair<ByteArray, Int> {
        var index = i
        val value = bs[index++]
        val tag = (value.toInt() and 0x1F).toByte()
        // Low five bits of 0x1F mean the number follows in continuation bytes; the marker byte
        // itself is consumed either way.
        val isExtended = tag == 0x1F.toByte()
        return if (isExtended) {
            val mutableList = mutableListOf<Byte>()
            var book: Boolean? = null
            // At least one continuation byte is read. Each keeps its low seven bits, and reading
            // stops after a byte with bit 7 clear, so 1F 81 05 yields 01 05 and moves three bytes
            // on.
            while (book != false) {
                if (index >= bs.size) {
                    throw IllegalArgumentException("Truncated TLV tag")
                }
                mutableList.add((bs[index++].toInt() and 0x7F).toByte())
                book = (bs[index - 1].toInt() shr 7 and 0x01) == 1
            }
            ByteArray(mutableList.size) { mutableList[it] } to index
        } else {
            byteArrayOf(tag) to index
        }
    }

    private fun parseTlv(bs: ByteArray, i: Int): Pair<Tlv, Int> {
        var index = i

        // Class and type come from the first byte before parseTagNumber consumes it.
        val tagClass = parseTagClass(bs[index])
        val tagType = parseTagType(bs[index])
        val (tagNumberArray, indexAfterTagNumber) = parseTagNumber(bs, index)
        index = indexAfterTagNumber
        val tagNumber = reverseToLong(tagNumberArray)
        val (lengthArray, indexAfterLength) = parseLength(bs, index)
        index = indexAfterLength
        val length = decodeUnsigned(lengthArray)
        val (slicedValue, indexAfterSlice) = sliceValue(bs, length, index)
        index = indexAfterSlice
        // Returns the number of bytes consumed, not the absolute end index, so decode adds it to
        // its cursor.
        return Tlv(tagClass, tagType, tagNumber, slicedValue) to index - i
    }

    private fun sliceValue(bs: ByteArray, l: Long, i: Int): Pair<ByteArray, Int> {
        // Rejects a value longer than the bytes remaining after the header, which also keeps
        // l.toInt() within range.
        if (i < 0 || i > bs.size || l < 0 || l > (bs.size - i).toLong()) {
            throw IllegalArgumentException("TLV length exceeds available data")
        }
        val longIndex = i + l.toInt()
        val slicedValue = bs.copyOfRange(i, longIndex)
        return slicedValue to longIndex
    }

    private fun parseNext(bs: ByteArray, i: Int): Pair<Boolean, Pair<Tlv?, Int>> {
        return if (i >= bs.size) {
            false to (null to 0)
        } else {
            val tlvPair = parseTlv(bs, i)
            val tlv = tlvPair.first
            val size = tlvPair.second
            true to (tlv to size)
        }
    }

    fun decode(data: ByteArray, index: Int = 0, amount: Int = -1): List<Tlv> {
        var i = index
        val tlvs = mutableListOf<Tlv>()
        // An amount of zero or less reads until the data ends; a positive amount stops after that
        // many TLVs, or earlier if the data runs out.
        while (amount <= 0 || amount != tlvs.size) {
            val iterResult = parseNext(data, i)
            if (!iterResult.first) {
                break
            }
            val current = iterResult.second.second
            val iterResultTlv = iterResult.second.first
            i += current
            if (iterResultTlv == null) {
                continue
            }
            tlvs.add(iterResultTlv)
        }
        return tlvs
    }
}
