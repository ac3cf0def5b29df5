/*
 * Represents a single metadata entry of a NeonFile as its own virtual key, identified by the given
 * subFileId. Init parses that entry's string value as MetaData JSON with the same two date
 * patterns MultiVirtualKey uses. metaDataInfo stays null when both parses fail, and then name and
 * description fall back to empty strings. BLE and NFC HCE support come from the parent MainKey.
 */
package com.sollavia.sdk.domain.assets

import com.sollavia.sdk.domain.assets.base.KeyType
import com.sollavia.sdk.domain.assets.base.MainKey
import com.sollavia.sdk.domain.assets.base.VirtualKey
import com.sollavia.sdk.domain.assets.metadata.MetaData
import com.google.gson.GsonBuilder
import sdk.contract.NeonFile

internal class SubVirtualKey(neonFile: NeonFile, val subFileId: String) : MainKey(neonFile), VirtualKey {

    init {
        metaDataInfo = try {
            // A missing entry or a null string yields null without throwing, so the fallback runs
            // only after a parse error.
            neonFile.metaData[subFileId]?.stringValue?.let {
                GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss 'Z'").create().fromJson(
                    it,
                    MetaData::class.java
                )
            }

        } catch (ex: Exception) {
            try {
                neonFile.metaData[subFileId]?.stringValue?.let {
                    GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss Z").create().fromJson(
                        it,
                        MetaData::class.java
                    )
                }
            } catch (ex: Exception) {
                null
            }
        }
    }

    override val type: KeyType
        get() = KeyType.SUB_VIRTUAL_KEY

    override val id: String
        get() = subFileId

    override val name: String
        get() = metaDataInfo?.displayName ?: ""

    override val description: String
        get() = metaDataInfo?.description ?: ""

    /**
     * The credential kind is read from the sub file id rather than the parent file id.
     */
    override val isDynamicCredential: Boolean
        get() = subFileId.contains("02")

    override val isStaticCredential: Boolean
        get() = subFileId.contains("01")

    override val supportsBle: Boolean
        get() = super.keySupportsBle

    override val supportsNfcHce: Boolean
        get() = super.keySupportsNfcHce
}
