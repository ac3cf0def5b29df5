/*
 * Models authentication outcomes: idle, an error holding a string resource id, and success.
 */
package auth.state

import androidx.annotation.StringRes

sealed class AuthState {
    object Idle : AuthState()
    data class Error(@StringRes val messageResId: Int): AuthState()
    object Success: AuthState()
}
