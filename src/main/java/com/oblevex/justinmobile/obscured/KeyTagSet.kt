/*
 * Decodes a hex string into a mutable map of tags keyed by TagId. Callers can read and replace
 * tags, and buildHexData re-encodes the map.
 */
package com.oblevex.justinmobile.obscured

import android.text.TextUtils
import androidx.annotation.VisibleForTesting
import com.oblevex.justinmobile.sdk.exceptions.JustinException

abstract class KeyTagSet @Throws(JustinException::class) constructor(hexData: String) {
    private val AUTHENTICATION_LENGTH : Byte = 0x20.toByte()

    internal val keyTags: MutableMap<TagId, TagEntry>

    @VisibleForTesting
    internal open val tags: Map<TagId, TagEntry>
        get() = keyTags

    internal open val tagSet : MutableSet<TagId>
        get() = keyTags.keys

    init {
        val bytes: ByteArray
        // Bad hex, including empty or odd-length text, is reported as JustinException(402) instead
        // of IllegalArgumentException.
        try {
            bytes = hexData.toBytes()
        } catch (e: IllegalArgumentException) {
            throw JustinException(402)
        }
        keyTags = TagCodec.decodeTags(bytes).toMutableMap()
    }

    open fun buildHexData(): String = TagCodec.encodeTags(keyTags)

    internal open fun getKeyTag(tagId: TagId): TagEntry? = keyTags[tagId]

    internal open fun containsKeyTag(tagId: TagId): Boolean = keyTags.containsKey(tagId)

    internal open fun updateKeyTag(tag: TagEntry) {
        // A tag whose identifier already exists replaces the old entry.
        this.keyTags[tag.identifier] = tag
    }

    /**
     * Two sets are equal if they are the same class and hold the same set of tag ids; tag values
     * are not compared.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null) return false
        if (javaClass != other.javaClass) return false
        other as KeyTagSet
        return this.keyTags.keys == other.keyTags.keys
    }

    override fun hashCode(): Int = this.keyTags.keys.map { it -> it.hashCode() }.fold(0) { a, b -> a * 17 + b }

    /**
     * Needs a code2 tag holding exactly 32 hex characters and a non-empty hex code1 tag. E.g. a
     * 32-character hex code2 passes and a 31-character one fails. A code1 value longer than two
     * characters must have even length, because isHex then goes through toBytes.
     */
    open fun isValid(): Boolean {
        val opcodeTable = OpcodeTable
        return keyTags.containsKey(TagId(opcodeTable.code2)) &&
                !TextUtils.isEmpty(keyTags[TagId(opcodeTable.code2)]!!.rawDataEncoded) &&
                keyTags[TagId(opcodeTable.code2)]!!.rawDataEncoded.isHex() &&
                keyTags[TagId(opcodeTable.code2)]!!.rawDataEncoded.length == AUTHENTICATION_LENGTH.toInt() &&
                keyTags.containsKey(TagId(opcodeTable.code1)) &&
                !TextUtils.isEmpty(keyTags[TagId(opcodeTable.code1)]!!.rawDataEncoded) &&
                keyTags[TagId(opcodeTable.code1)]!!.rawDataEncoded.isHex()
    }
}
