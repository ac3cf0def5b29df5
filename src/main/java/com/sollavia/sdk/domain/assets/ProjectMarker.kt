/*
 * Wraps a NeonFile as a MainKey whose type is PROJECT_MARKER, inheriting everything else.
 */
package com.sollavia.sdk.domain.assets

import com.sollavia.sdk.domain.assets.base.KeyType
import com.sollavia.sdk.domain.assets.base.MainKey
import sdk.contract.NeonFile

internal class ProjectMarker(neonFile: NeonFile) : MainKey(neonFile) {
    override val type: KeyType
        get() = KeyType.PROJECT_MARKER
}
