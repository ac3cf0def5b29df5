/*
 * Runs a screen where the user picks which backend environment the app talks to. The UI sends
 * events to onEvent, which updates a StateFlow of ChangeEnvironmentState and emits one-time
 * effects through a channel. At startup it loads the saved review-app credentials and the stored
 * environment, using PROD when none is stored. Picking CUSTOM needs a list of review apps fetched
 * with those credentials; if the fetch fails, it falls back to the review app already held by the
 * provider. Each settled choice is written under "pref_environment" and announced as an
 * EnvironmentChanged effect.
 */
package com.elnorel.elnorel.ui.auth.change_enviroment

import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import account.terms.ReviewAppsRepository
import com.elnorel.elnorel.legacy.preferences.AccountType
import preferences.SharedPreferencesUtils
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import logging.Logger
import app.review.ReviewApp
import environment.CustomEnvironmentProvider
import environment.ChangeEnvironmentState

class ChangeEnvironmentViewModel(
    private val reviewAppsRepository: ReviewAppsRepository,
    private val defaultPrefs: SharedPreferences,
    private val reviewAppPrefs: SharedPreferences,
    private val customEnvironmentProvider: CustomEnvironmentProvider
) :
    ViewModel() {

    private val state = MutableStateFlow(ChangeEnvironmentState())
    /**
     * Exposed as a read-only StateFlow so that only this class changes the state.
     */
    val uiState: StateFlow<ChangeEnvironmentState> = state

    /**
     * A Channel with no capacity argument is a rendezvous channel, so each send waits until a
     * collector of events takes the effect. receiveAsFlow hands each effect to exactly one
     * collector.
     */
    private val eventChannel = Channel<ChangeEnvironmentEffect>()
    val events = eventChannel.receiveAsFlow()

    init {
        // The stored environment is applied right after this, so a stored CUSTOM value follows the
        // CUSTOM rules in handleChangeEnvironment.
        updateStateWithLastCredentials()

        (defaultPrefs.getString("pref_environment", null)
            ?: AccountType.PROD.toString()).also { environment ->
            handleChangeEnvironment(
                environmentPref = AccountType.fromString(
                    environment
                )
            )
        }

    }

    private fun loadCustomEnvironments(
        username: String,
        password: String
    ) {
        viewModelScope.launch {
            // The isLoading flag set here is cleared in the finally block, on success and on
            // failure alike.
            state.update { it.copy(isLoading = true) }
            try {
                // Both credentials are trimmed, so "  bob " is sent as "bob".
                val reviewApps =
                    reviewAppsRepository.getReviewApps(username.trim(), password.trim())

                state.update { it.copy(customEnvironments = reviewApps) }

                // Matches by ReviewApp equality. If the app stored in the provider is in the
                // fetched list, it is selected and CUSTOM is saved. If it is not in the list, the
                // selection is cleared and SANDBOX is saved instead.
                reviewApps.find { customEnvironmentProvider.selectedReviewApp == it }
                    ?.let { defaultReviewApp ->
                        selectReviewApp(defaultReviewApp)
                    } ?: run {
                    state.update { it.copy(selectedReviewApp = null) }
                    saveEnvironment(AccountType.SANDBOX)
                }
                // Credentials are stored only after a successful fetch, so they are never stored
                // after a failed one.
                saveLastCredentials()
            } catch (e: Exception) {
                eventChannel.send(
                    ChangeEnvironmentEffect.ShowError(
                        e.message ?: "Something went wrong"
                    )
                )
                Logger.e("ChangeEnvironmentViewModel", "Can't get custom environments: $e")

                // On failure, the app stored in the provider is used as the only custom
                // environment, if there is one.
                selectLocalCustomEnvironment()
            } finally {
                state.update { it.copy(isLoading = false) }
            }
        }
    }

    private fun handleChangeEnvironment(
        environmentPref: AccountType
    ) {
        viewModelScope.launch {
            // The chosen environment is shown in the state before any check, even if nothing ends
            // up being saved.
            state.update { it.copy(environment = environmentPref) }
            when (environmentPref) {
                AccountType.CUSTOM -> {
                    when {
                        // CUSTOM is saved at once only when a list is loaded and an app is
                        // selected. With no list but an app in the provider, that app is used. In
                        // every other case nothing is saved until the list loads.
                        state.value.customEnvironments.isNotEmpty() && state.value.selectedReviewApp != null -> {
                            saveEnvironment(AccountType.CUSTOM)
                        }

                        state.value.customEnvironments.isEmpty() && customEnvironmentProvider.selectedReviewApp != null -> {
                            selectLocalCustomEnvironment()
                        }
                    }
                }

                else -> saveEnvironment(environmentPref)
            }
        }
    }

    private fun saveEnvironment(accountType: AccountType) {
        viewModelScope.launch {
            // The effect is sent before the preference is written. The send waits for a collector,
            // so the write waits too.
            eventChannel.send(
                ChangeEnvironmentEffect.EnvironmentChanged(
                    accountType
                )
            )
            SharedPreferencesUtils.writeToSharedPreferences(
                defaultPrefs,
                "pref_environment",
                accountType.toString()
            )
        }
    }

    private fun saveLastCredentials() {
        // Reads username and password from the state when the coroutine runs, not when the call is
        // made.
        viewModelScope.launch {
            reviewAppPrefs.edit()
                .putString("review_app_username", state.value.username)
                .putString("review_app_password", state.value.password).apply()
        }

    }

    private fun selectLocalCustomEnvironment() {
        viewModelScope.launch {
            // Does nothing if the provider holds no review app.
            customEnvironmentProvider.selectedReviewApp?.let { selectedApp ->
                // Use the previously selected app as the only custom environment and select it
                state.update {
                    it.copy(
                        customEnvironments = listOf(selectedApp),
                        selectedReviewApp = selectedApp
                    )
                }
                saveEnvironment(AccountType.CUSTOM)
            }
        }
    }

    private fun selectReviewApp(reviewApp: ReviewApp) {
        viewModelScope.launch {
            state.update { it.copy(selectedReviewApp = reviewApp) }

            // Save the final custom environment selection to provider
            customEnvironmentProvider.selectedReviewApp = reviewApp
            saveEnvironment(AccountType.CUSTOM)
        }
    }

    private fun updateStateWithLastCredentials() {
        viewModelScope.launch {
            // A missing key gives an empty string, so the text fields start blank.
            val username = reviewAppPrefs.getString("review_app_username", "") ?: ""
            val password = reviewAppPrefs.getString("review_app_password", "") ?: ""
            state.update {
                it.copy(
                    username = username,
                    password = password
                )
            }
        }
    }

    fun onEvent(event: ChangeEnvironmentEvent) {
        when (event) {
            is ChangeEnvironmentEvent.EnvironmentSelected -> {
                handleChangeEnvironment(event.environment)
            }

            is ChangeEnvironmentEvent.PasswordChanged -> {
                viewModelScope.launch {
                    state.update { it.copy(password = event.password) }
                }
            }

            is ChangeEnvironmentEvent.ReviewAppSelected -> {
                selectReviewApp(event.reviewApp)
            }

            is ChangeEnvironmentEvent.UsernameChanged -> {
                viewModelScope.launch {
                    state.update { it.copy(username = event.username) }
                }
            }

            is ChangeEnvironmentEvent.LoadCustomEnvironments -> {
                // Uses the credentials typed so far, which the UsernameChanged and PasswordChanged
                // events keep in the state.
                loadCustomEnvironments(state.value.username, state.value.password)
            }

            is ChangeEnvironmentEvent.SaveEnvironmentRequested -> {
                // Only closes the screen. Each environment is already saved at the moment it is
                // chosen.
                viewModelScope.launch {
                    eventChannel.send(
                        ChangeEnvironmentEffect.DismissEffect
                    )
                }
            }
        }
    }

    class ViewModelFactory(
        private val reviewAppsRepository: ReviewAppsRepository,
        private val defaultPrefs: SharedPreferences,
        private val reviewAppPrefs: SharedPreferences,
        private val customEnvironmentProvider: CustomEnvironmentProvider
    ) :
        ViewModelProvider.Factory {
        /**
         * Ignores modelClass and always builds this ViewModel from the four dependencies it was
         * given.
         */
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            return ChangeEnvironmentViewModel(
                reviewAppsRepository,
                defaultPrefs,
                reviewAppPrefs,
                customEnvironmentProvider
            ) as T
        }
    }
}
