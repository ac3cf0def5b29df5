/*
 * Wraps a NeonFile as a MainKey whose type is UNSUPPORTED_ASSET, inheriting everything else.
 */
package com.sollavia.sdk.domain.assets

import com.sollavia.sdk.domain.assets.base.KeyType
import com.sollavia.sdk.domain.assets.base.MainKey
import sdk.contract.NeonFile

class UnsupportedAsset(neonFile: NeonFile) :
    MainKey(neonFile) {

    override val type: KeyType
        get() = KeyType.UNSUPPORTED_ASSET
}
