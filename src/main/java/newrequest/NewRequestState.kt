/*
 * Holds a message, empty by default, and an optional dialog action, null when none.
 */
package newrequest

import com.elnorel.elnorel.feature.account.support.screens.new_request.NewRequestAction

data class NewRequestState(
    val message: String = "",
    val dialogState: NewRequestAction? = null
)
