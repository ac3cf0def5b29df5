/*
 * One-shot instructions from the view model to the screen: save an environment, show a toast,
 * close and restart, or open developer settings.
 */
package com.elnorel.elnorel.feature.auth.change_enviroment

import com.elnorel.elnorel.feature.legacy.preferences.AccountType

sealed interface ChangeEnvironmentEffect {
    data class SaveEnvironment(val environment: AccountType) : ChangeEnvironmentEffect
    data class ShowToast(val message: String) : ChangeEnvironmentEffect
    object CloseScreen : ChangeEnvironmentEffect

    data object OpenDeveloperSettings : ChangeEnvironmentEffect
}
