/*
 * Builds a virtual key from a NeonFile that either carries its own JSON metadata in the
 * fileMetaData attribute or is split into one SubVirtualKey per metadata entry. The init block
 * picks the path once, at construction. When the attribute is missing or blank, the entry whose id
 * equals the hex of the file content supplies this key's metaDataInfo, and every other entry
 * becomes a sub key. Otherwise the attribute is parsed as MetaData.
 */
package com.sollavia.sdk.domain.assets

import com.sollavia.sdk.core.extensions.toHex
import com.sollavia.sdk.domain.assets.base.KeyType
import com.sollavia.sdk.domain.assets.base.MainKey
import com.sollavia.sdk.domain.assets.base.VirtualKey
import com.sollavia.sdk.domain.assets.metadata.MetaData
import com.google.gson.GsonBuilder
import sdk.contract.NeonFile

internal class MultiVirtualKey(neonFile: NeonFile) : MainKey(neonFile), VirtualKey {

    /**
     * Stays empty when fileMetaData is present and is filled only on the splitting path.
     */
    var subKeys: ArrayList<SubVirtualKey> = ArrayList()

    companion object {

    }

    /**
     * Without file metadata, every metadata entry of the file becomes a sub key;
     * the entry whose id matches the file id provides this key's own metadata.
     **/
    init {

        val metaData = neonFile.metaData
        val fileMetadata = neonFile.getAttribute("fileMetaData")
        val fileIdHex = neonFile.content.toHex()

        if (fileMetadata == null || fileMetadata.isBlank()) {

            subKeys =
                    ArrayList() // is editable so we add elements later
            val keys = metaData.keys
            keys.forEach { subfileId: String ->
                val subVirtualKey = SubVirtualKey(neonFile, subfileId)
                // The matching entry is consumed as this key's own metadata, so it never appears
                // among the sub keys.
                if (subfileId == fileIdHex) {
                    // set main metadata value to selected value
                    this.metaDataInfo = subVirtualKey.metaDataInfo
                } else {
                    subKeys.add(subVirtualKey)
                }
            }
        } else {
            this.metaDataInfo = try {
                // Tries the pattern with a literal Z first and then Z as a timezone offset; if
                // both throw, metaDataInfo is null.
                GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss 'Z'").create().fromJson(
                        fileMetadata,
                        MetaData::class.java
                )
            } catch (ex: Exception) {
                try {
                    GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss Z").create().fromJson(
                            fileMetadata,
                            MetaData::class.java
                    )
                } catch (ex: Exception) {
                    null
                }
            }
        }
    }

    override val type: KeyType
        get() = KeyType.MULTI_VIRTUAL_KEY

    /**
     * True when the inherited key file id contains the substring 02 at any position.
     */
    override val isDynamicCredential: Boolean
        get() = keyFileId.contains("02")

    override val isStaticCredential: Boolean
        get() = keyFileId.contains("01")
}
