/*
 * Commands that the sign-in screen turns into its registration or environment dialog.
 */
package com.elnorel.elnorel.feature.auth.signin

sealed class LoginEvent {
    data object ShowRegisterDialog : LoginEvent()
    data object ShowEnvironmentDialog : LoginEvent()
}
