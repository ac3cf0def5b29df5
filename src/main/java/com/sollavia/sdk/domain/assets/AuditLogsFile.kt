/*
 * Wraps a NeonFile as a MainKey whose type is AUDIT_LOGS_FILE; all other behaviour is inherited
 * from MainKey.
 */
package com.sollavia.sdk.domain.assets

import com.sollavia.sdk.domain.assets.base.KeyType
import com.sollavia.sdk.domain.assets.base.MainKey
import sdk.contract.NeonFile

class AuditLogsFile(neonFile: NeonFile) : MainKey(neonFile) {

    override val type: KeyType
        get() = KeyType.AUDIT_LOGS_FILE
}
