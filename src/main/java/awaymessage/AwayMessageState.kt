/*
 * Immutable screen state: away message text, an optional account action for a dialog, and whether
 * saving is allowed.
 */
package awaymessage

import com.elnorel.elnorel.feature.account.AccountAction

data class AwayMessageState(
        val message: String = "",
        val dialogState: AccountAction? = null,
        val canSave: Boolean = false
)
