package com.sollavia.sdk.domain.assets.base

import androidx.annotation.Keep
import com.sollavia.sdk.domain.assets.metadata.MetaData

@Keep
interface VirtualKey {
    fun getProjectId(): Long
    fun getId(): String
    fun getName(): String
    fun getDescription(): String
    fun getMetaData(): MetaData?
    fun getType(): KeyType
    fun getState(): KeyState

    fun getIsActivated(): Boolean
    fun getSupportsBle(): Boolean
    fun getSupportsNfcHce(): Boolean

    fun getIsDynamicCredential(): Boolean

    fun getIsStaticCredential(): Boolean
}
