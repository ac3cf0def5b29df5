/*
 * Converts between a map of TagEntry values keyed by TagId and TLV records built and parsed by
 * TlvCodec; encoding yields a hex string and decoding takes bytes. encodeTags skips the default
 * tags and writes each secured entry as its own TLV. Every other entry is wrapped as a TLV under
 * OpcodeTable.code3, whose value is an access byte followed by the entry's own encoded TLV.
 * decodeTags seeds entries for code10 and code11, keeps code0, code1 and code2 as secured entries,
 * and unpacks code3 wrappers into flags plus an inner tag. It fails with JustinException(402)
 * unless code0, code1 and code2 are all present; the other helpers strip default tags from a
 * DigitalKey or add the code16 tag.
 */
package com.oblevex.justinmobile.obscured

import com.oblevex.justinmobile.obscured.TagEntry.AccessFlag
import com.oblevex.justinmobile.sdk.common.UnlockingMode
import com.oblevex.justinmobile.sdk.exceptions.JustinException
import com.oblevex.justinmobile.sdk.model.DigitalKey
import com.oblevex.justinmobile.sdk.util.commons.util.logger.ILogger
import com.oblevex.justinmobile.sdk.util.commons.util.logger.LoggerFactory
import java.util.concurrent.ConcurrentHashMap
import kotlin.experimental.and
import kotlin.experimental.or
import com.oblevex.justinmobile.obscured.ByteUtils.bytesToLong
import com.oblevex.justinmobile.obscured.ByteUtils.toHexString as toHex
import com.oblevex.justinmobile.obscured.ByteUtils.stripLeadingZeros as normalize
import com.oblevex.justinmobile.obscured.LongBytes.toBytes

/**
 * It manages the creation and serialization of TLVs to String and backwards.
 */
object TagCodec {

    private val logger: ILogger = LoggerFactory.getLogger(TagCodec::class.java)
    /**
     * encodeTags drops these tags and decodeTags ignores them in its input. Because this is a
     * public mutable list, changing it changes both directions and removeDefaultTags as well.
     */
    val defaultTags = mutableListOf(
            OpcodeTable.code10,
            OpcodeTable.code11,
            OpcodeTable.code16
    )

    /**
     * Will encode all the set of tags in a encoded tag String.
     *
     * @param key The keys to encode
     * @return The serialized tag
     */
    @JvmStatic
    fun encodeTags(key: Map<TagId, TagEntry>): String {
        val codec = TlvCodec()
        val keys = key.keys.toList()
        val tlvs = mutableListOf<Tlv>()

        for (tlvId in keys) {
            // The !! cannot fail, because tlvId comes from the map's own keys.
            val tlv = key[tlvId]!!
            if (isDefaultTag(tlv.identifier.bytes)) continue
            // Secured entries keep their own tag and carry no access byte, so their flags are
            // never encoded.
            if (tlv.isSecured) {
                tlvs.add(Tlv(bytesToLong(tlv.identifier.bytes), tlv.rawData))
            } else {
                var accessTemp =
                        codec.encode(
                                mutableListOf(Tlv(bytesToLong(tlv.identifier.bytes), tlv.rawData))
                        )
                // ORs each flag's bit into one byte; for example, READABLE 0x04 with WRITABLE 0x08
                // gives 0x0C. Unsecured entries must have non-null flags, or the !! throws.
                var access = 0x00.toByte()
                for (flag in tlv.flags!!) {
                    access = access or flag.value
                }
                // The wrapper value is the access byte followed by the inner TLV. decodeTags reads
                // it back with codec.decode(value, 1).
                accessTemp = prependByte(access, accessTemp)
                tlvs.add(Tlv(bytesToLong(OpcodeTable.code3), accessTemp))
            }
        }
        return toHex(codec.encode(tlvs))
    }

    /**
     * Will decode an encoded tag
     *
     * @param encoded The bytes with the encoded tags
     * @return The decoded map
     */
    @JvmStatic
    @Throws(JustinException::class)
    fun decodeTags(encoded: ByteArray?): Map<TagId, TagEntry> {

        val output = ConcurrentHashMap<TagId, TagEntry>()
        val codec = TlvCodec()
        val tlvs: List<Tlv>

        // Any decode failure, including a null input hitting the !!, becomes JustinException(402).
        tlvs = try {
            codec.decode(encoded!!)
        } catch (e: Exception) {
            throw JustinException(402)
        }

        // code10 and code11 are always present in the result, with empty data and writable flags.
        // isDefaultTag makes the loop skip any copies of them found in the input.
        output[TagId(OpcodeTable.code11)] = TagEntry(
                TagId(OpcodeTable.code11),
                ByteArray(0), mutableListOf(AccessFlag.WRITABLE, AccessFlag.WRITE_WITHOUT_SECURITY),
                false
        )
        output[TagId(OpcodeTable.code10)] = TagEntry(
                TagId(OpcodeTable.code10),
                ByteArray(0), mutableListOf(AccessFlag.WRITABLE, AccessFlag.WRITE_WITHOUT_SECURITY),
                false
        )

        for (tlv in tlvs) {
            val permissions: MutableList<AccessFlag> = mutableListOf()
            // Tags arrive as longs, so they are turned back into bytes with leading zeros stripped
            // before being compared with the OpcodeTable arrays.
            val tagId: ByteArray = normalize(toBytes(tlv.tag))
            if (isDefaultTag(tagId)) continue
            var lockinMode: ByteArray?

            if (tagId.contentEquals(OpcodeTable.code0)) {
                // code0, code1 and code2 are stored as secured entries with an empty flag list,
                // and a later duplicate overwrites an earlier one.
                output[TagId(OpcodeTable.code0)] = TagEntry(TagId(OpcodeTable.code0), tlv.value, permissions, true)
                continue
            } else if (tagId.contentEquals(OpcodeTable.code1)) {
                output[TagId(OpcodeTable.code1)] = TagEntry(TagId(OpcodeTable.code1), tlv.value, permissions, true)
                continue
            } else if (tagId.contentEquals(OpcodeTable.code2)) {
                output[TagId(OpcodeTable.code2)] = TagEntry(TagId(OpcodeTable.code2), tlv.value, permissions, true)
                continue
            } else if (tagId.contentEquals(OpcodeTable.code3)) {
                lockinMode = tlv.value
                try {
                    // Byte 0 is the access byte, and an empty value throws here. That exception,
                    // like the 402 thrown from the inner decode, is caught by the enclosing catch,
                    // so a malformed wrapper is logged and skipped instead of failing the whole
                    // decode.
                    val v:Byte = lockinMode.get(0)
                    // Each check tests one bit; for example, v = 0x0C adds WRITABLE and READABLE.
                    if (AccessFlag.WRITE_WITHOUT_SECURITY.value and v == AccessFlag.WRITE_WITHOUT_SECURITY.value) {
                        permissions.add(AccessFlag.WRITE_WITHOUT_SECURITY)
                    }
                    if (AccessFlag.READ_WITHOUT_SECURITY.value and v == AccessFlag.READ_WITHOUT_SECURITY.value) {
                        permissions.add(AccessFlag.READ_WITHOUT_SECURITY)
                    }
                    if (AccessFlag.WRITABLE.value and v == AccessFlag.WRITABLE.value) {
                        permissions.add(AccessFlag.WRITABLE)
                    }
                    if (AccessFlag.READABLE.value and v == AccessFlag.READABLE.value) {
                        permissions.add(AccessFlag.READABLE)
                    }
                    if (AccessFlag.REMOVE_IF_ABSENT.value and v == AccessFlag.REMOVE_IF_ABSENT.value) {
                        permissions.add(AccessFlag.REMOVE_IF_ABSENT)
                    }
                    if (v and AccessFlag.OVERWRITE_IF_PRESENT.value == AccessFlag.OVERWRITE_IF_PRESENT.value) {
                        permissions.add(AccessFlag.OVERWRITE_IF_PRESENT)
                    }
                    val t: List<Tlv> = try {
                        codec.decode(lockinMode, 1)
                    } catch (e: Exception){
                        throw JustinException(402)
                    }
                    // Only a wrapper holding exactly one inner TLV is used, and a default inner
                    // tag moves on to the next outer TLV.
                    if (t.size == 1) {
                        val tlv1: Tlv = t[0]
                        val tagNumber:TagId = TagId(normalize(toBytes(tlv1.tag)))
                        if (isDefaultTag(normalize(toBytes(tlv1.tag)))) continue
                        // A tag already in output is kept, so the first wrapper for a tag wins. A
                        // wrapper can never replace code0, code1 or code2.
                        val containsKey:Boolean = output.keys.any { it == tagNumber }
                        if (!tagNumber.bytes.contentEquals(OpcodeTable.code0) &&
                                !tagNumber.bytes.contentEquals(OpcodeTable.code1) &&
                                !tagNumber.bytes.contentEquals(OpcodeTable.code2) && !containsKey
                        ) {
                            output[tagNumber] = TagEntry(tagNumber,tlv1.value, permissions, false)
                        }
                    }
                } catch (exception: Exception) {
                    logger.error("Error adding general purpose tags", exception)
                }
            }
        }
        // All three of code0, code1 and code2 are mandatory, and missing any one of them rejects
        // the whole input.
        if (!output.containsKey(TagId(OpcodeTable.code0)) || !output.containsKey(TagId(OpcodeTable.code1)) || !output.containsKey(TagId(OpcodeTable.code2))) {
            throw JustinException(402)
        }
        return output
    }

    private fun isDefaultTag(tag: ByteArray): Boolean {
        // contentEquals is needed because == on ByteArray compares identity, not contents.
        return defaultTags.any { it.contentEquals(tag) }
    }

    /**
     * Remove the default tags from a key.
     *
     * @param digitalKey the key from where to remove the tags.
     */
    fun removeDefaultTags(digitalKey: DigitalKey) {
        // This mutates the key's tagSet in place, comparing tag bytes by content.
        digitalKey.tagSet.removeAll { tag ->
            defaultTags.any { it.contentEquals(tag.bytes) }
        }
    }

    /**
     * If the passed [unlockingMode] is office mode, create a [TagEntry] for the [DigitalKey] that was inputted as
     * parameter and then update the tag with the [DigitalKey.updateKeyTag] method.
     *
     * @param digitalKey the key on which we want to update the unlockingMode tag on the app.
     * @param unlockingMode the unlocking mode to check and store in the tag.
     */
    fun addOfficeModeTag(digitalKey: DigitalKey, unlockingMode: UnlockingMode) {
        // Any other unlocking mode leaves the key unchanged.
        if (unlockingMode == UnlockingMode.OFFICE_MODE) {
            var tagAccess = mutableListOf<TagEntry.AccessFlag>()
            tagAccess.add(TagEntry.AccessFlag.READABLE)
            // The tag holds the single byte unlockingMode.type, is marked READABLE only, and is
            // not secured.
            digitalKey.updateKeyTag(
                    TagEntry(
                            TagId(OpcodeTable.code16),
                            byteArrayOf(unlockingMode.type),
                            tagAccess,
                            false
                    )
            )
        }
    }

}
