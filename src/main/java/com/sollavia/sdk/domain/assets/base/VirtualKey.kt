/*
 * Read-only contract for a key: identity, display text, metadata, type, lifecycle state, radio
 * support and two independent credential-kind flags, with no setters.
 */
package com.sollavia.sdk.domain.assets.base

import androidx.annotation.Keep
import com.sollavia.sdk.domain.assets.metadata.MetaData

@Keep
interface VirtualKey {
    val projectId: Long
    val id: String
    val name: String
    val description: String
    val metaData: MetaData?
    val type: KeyType
    val state: KeyState

    val isActivated: Boolean
    val supportsBle: Boolean
    val supportsNfcHce: Boolean

    val isDynamicCredential: Boolean

    val isStaticCredential: Boolean
}
