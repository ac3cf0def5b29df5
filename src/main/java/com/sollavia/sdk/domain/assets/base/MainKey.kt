/*
 * Presents a NeonFile as a key, deriving each property from the file, with optional MetaData
 * taking precedence for name and description. Each public property delegates to an open
 * key-prefixed property that does the reading, so a subclass can override either layer. The
 * derived values are recomputed on every read, so assigning a new neonFile or metaDataInfo changes
 * them immediately.
 */
package com.sollavia.sdk.domain.assets.base

import androidx.annotation.Keep
import com.sollavia.sdk.core.extensions.toHex
import com.sollavia.sdk.domain.assets.metadata.MetaData
import com.telmerex.mobile.sdk.api.types.NeonFileState
import com.telmerex.mobile.sdk.api.types.RfInterface
import sdk.contract.NeonFile

@Keep
abstract class MainKey(var neonFile: NeonFile) : MainKeyInput {
    /**
     * Set after construction; while null, name and description come from the file.
     */
    var metaDataInfo: MetaData? = null

    abstract val type: KeyType

    open val metaData: MetaData? get() = metaDataInfo

    open val id: String get() = keyId

    open val keyId: String get() = keyFileId

    open val keyFileId: String get() = neonFile.content.toHex()

    open val name: String get() = keyName

    /**
     * A non-null metaDataInfo always wins, even with an empty displayName; the empty string
     * applies only when neither source has a name.
     */
    open val keyName: String get() = metaDataInfo?.displayName
        ?: neonFile.displayName
        ?: ""

    open val description: String get() = keyDescription

    open val keyDescription: String get() = metaDataInfo?.description
        ?: neonFile.description
        ?: ""

    open val projectId: Long get() = keyProjectId

    /**
     * The project id is read from the file's size field.
     */
    open val keyProjectId: Long get() = neonFile.size

    open val state: KeyState get() = keyState

    // A missing or unmapped file state counts as available
    open val keyState: KeyState get() =
        when (neonFile.state) {
            NeonFileState.DEPLOY_IN_PROGRESS -> KeyState.DEPLOY_IN_PROGRESS
            NeonFileState.DEPLOYED -> KeyState.DEPLOYED

            NeonFileState.REMOVE_IN_PROGRESS -> KeyState.REMOVE_IN_PROGRESS
            NeonFileState.REMOVED -> KeyState.REMOVED

            NeonFileState.REQUEST_ADD -> KeyState.REQUEST_ADD
            NeonFileState.REQUEST_REMOVE -> KeyState.REQUEST_REMOVE
            NeonFileState.REJECTED -> KeyState.REJECTED

            else -> KeyState.AVAILABLE
        }

    open val isActivated: Boolean get() = keyIsActivated

    open val keyIsActivated: Boolean get() = neonFile.isShared

    open val supportsNfcHce: Boolean get() = keySupportsNfcHce

    open val keySupportsNfcHce: Boolean get() = neonFile.tags.contains(RfInterface.NFC_HCE)

    open val supportsBle: Boolean get() = keySupportsBle

    open val keySupportsBle: Boolean get() = neonFile.tags.contains(RfInterface.BLE_PERIPHERAL)
}
