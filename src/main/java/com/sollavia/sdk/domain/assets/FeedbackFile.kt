/*
 * Wraps a NeonFile as a MainKey whose type is FEEDBACK_FILE; all other behaviour is inherited from
 * MainKey.
 */
package com.sollavia.sdk.domain.assets

import com.sollavia.sdk.domain.assets.base.KeyType
import com.sollavia.sdk.domain.assets.base.MainKey
import sdk.contract.NeonFile

class FeedbackFile(neonFile: NeonFile) : MainKey(neonFile) {

    override val type: KeyType
        get() = KeyType.FEEDBACK_FILE
}
