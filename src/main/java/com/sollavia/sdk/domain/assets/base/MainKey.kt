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
     * Null until assigned; name and description then fall back to the NeonFile values.
     */
    var metaDataInfo: MetaData? = null

    abstract fun getType(): KeyType

    open fun getMetaData(): MetaData? = metaDataInfo

    open fun getId(): String = getKeyId()

    open fun getKeyId(): String = getKeyFileId()

    open fun getKeyFileId(): String = neonFile.fileId.toHex()

    open fun getName(): String = getKeyName()

    /**
     * Metadata wins over the file's own name; an empty string stands in when both are null.
     */
    open fun getKeyName(): String = metaDataInfo?.displayName
        ?: neonFile.displayName
        ?: ""

    open fun getDescription(): String = getKeyDescription()

    /**
     * Same fallback order as getKeyName.
     */
    open fun getKeyDescription(): String = metaDataInfo?.description
        ?: neonFile.description
        ?: ""

    open fun getProjectId(): Long = getKeyProjectId()

    open fun getKeyProjectId(): Long = neonFile.size

    open fun getState(): KeyState = getKeyState()

    // A missing or unmapped file state counts as available
    open fun getKeyState(): KeyState =
        when (neonFile.state) {
            NeonFileState.WAITING_ADDITION -> KeyState.DEPLOY_IN_PROGRESS
            NeonFileState.ADDED -> KeyState.DEPLOYED

            NeonFileState.WAITING_REMOVAL -> KeyState.REMOVE_IN_PROGRESS
            NeonFileState.REMOVED -> KeyState.REMOVED

            NeonFileState.CREATED -> KeyState.REQUEST_ADD
            NeonFileState.DELETION_REQUESTED -> KeyState.REQUEST_REMOVE
            NeonFileState.DELETION_REJECTED -> KeyState.REJECTED

            else -> KeyState.AVAILABLE
        }

    open fun getIsActivated(): Boolean = getKeyIsActivated()

    /**
     * A key counts as activated exactly when its file is shared.
     */
    open fun getKeyIsActivated(): Boolean = neonFile.isShared

    open fun getSupportsNfcHce(): Boolean = getKeySupportsNfcHce()

    /**
     * Interface support is read from the file's tags, so an untagged file supports neither NFC HCE
     * nor BLE.
     */
    open fun getKeySupportsNfcHce(): Boolean = neonFile.tags.contains(RfInterface.NFC_HCE)

    open fun getSupportsBle(): Boolean = getKeySupportsBle()

    open fun getKeySupportsBle(): Boolean = neonFile.tags.contains(RfInterface.BLE_PERIPHERAL)
}
