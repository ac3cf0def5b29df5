/*
 * Wraps a NeonFile as a MainKey whose type is SYSTEM_INTO_FILE, inheriting everything else.
 */
package com.sollavia.sdk.domain.assets

import com.sollavia.sdk.domain.assets.base.KeyType
import com.sollavia.sdk.domain.assets.base.MainKey
import sdk.contract.NeonFile

class SystemInfoFile(neonFile: NeonFile) :
    MainKey(neonFile) {

    override val type: KeyType
        get() = KeyType.SYSTEM_INTO_FILE
}
