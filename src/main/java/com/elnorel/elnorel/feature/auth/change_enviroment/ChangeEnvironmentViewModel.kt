/*
 * Backs a screen for choosing the environment and, for CUSTOM, a review app. State goes to the UI
 * through a StateFlow, and one-off effects (toast, save, close) go through a channel read as a
 * flow. On creation it loads saved review credentials and the saved environment, which defaults to
 * PROD. CUSTOM needs a review app, either fetched from the repository with the entered credentials
 * or the one already held by the custom environment provider. Each chosen environment passes
 * through saveEnvironment, and each helper launches its own coroutine, so callers don't wait for
 * it to finish.
 */
package com.elnorel.elnorel.feature.auth.change_enviroment

import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elnorel.elnorel.feature.legacy.preferences.AccountType
import app.camera.EnvironmentProvider
import custom.CustomEnvironmentProvider
import environment.ChangeEnvironmentState
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import logging.Logger2
import app.auth.config.SharedPreferencesUtil2
import account.terms.ReviewAppsRepository
import app.review.ReviewApp

class ChangeEnvironmentViewModel(
    private val reviewAppsRepository: ReviewAppsRepository,
    private val defaultPrefs: SharedPreferences,
    private val reviewAppPrefs: SharedPreferences,
    private val customEnvironmentProvider: CustomEnvironmentProvider,
    private val environmentProvider: EnvironmentProvider,
) : ViewModel() {

    private val mutableState = MutableStateFlow(ChangeEnvironmentState())
    val state: StateFlow<ChangeEnvironmentState> = mutableState

    /**
     * A default Channel has rendezvous capacity, so send suspends until a collector takes the
     * effect, and receiveAsFlow gives each effect to only one collector.
     */
    private val eventChannel = Channel<ChangeEnvironmentEffect>()
    val events = eventChannel.receiveAsFlow()

    init {
        updateStateWithLastCredentials()
        // A missing preference becomes the PROD string before parsing, and the result goes through
        // handleChangeEnvironment, which saves it again.
        defaultPrefs.getString("pref_environment", null)
            .let { env -> AccountType.parseOrDefault(env ?: AccountType.PROD.toString()) }
            .also { handleChangeEnvironment(it) }
    }

    private fun getCustomEnvironments(username: String, password: String) {
        viewModelScope.launch {
            mutableState.update { it.copy(reviewAppsLoading = true) }

            try {
                // Only the values sent to the repository are trimmed; state keeps the untrimmed
                // input, and saveLastCredentials stores that.
                val reviewApps = reviewAppsRepository.getReviewApps(
                    username.trim(),
                    password.trim()
                )
                mutableState.update {
                    it.copy(
                        reviewApps = reviewApps
                    )
                }

                // Reselect the stored review app if it is still in the fetched list
                val lastApp = reviewApps.firstOrNull {
                    customEnvironmentProvider.customEnvironmentReviewApp == it
                }

                // If the stored app is absent from the fetched list, the selection is cleared and
                // SANDBOX is saved, even when the user had picked CUSTOM.
                if (lastApp != null) {
                    selectReviewApp(lastApp)
                } else {
                    mutableState.update { it.copy(selectedApp = null) }
                    saveEnvironment(AccountType.SANDBOX)
                }

                // Reached only after a successful fetch, so credentials that fail are never
                // stored.
                saveLastCredentials()
            } catch (e: Exception) {
                eventChannel.send(
                    ChangeEnvironmentEffect.ShowToast(e.message ?: "Something went wrong")
                )
                Logger2.debug("ChangeEnvironmentViewModel", "Can't get custom environments: $e")
                // On failure, falls back to the app kept by the provider; if there is none, the
                // list and selection stay as they were.
                selectLocalCustomEnvironment()
            } finally {
                // Runs on success and failure alike, so the loading flag can't stay set.
                mutableState.update { it.copy(reviewAppsLoading = false) }
            }
        }
    }

    private fun handleChangeEnvironment(env: AccountType) {
        viewModelScope.launch {
            mutableState.update { it.copy(selectedEnvironment = env) }
            // Non-CUSTOM values are saved at once. CUSTOM is saved only with a loaded list and a
            // selected app, or with no list but a stored app. Example: empty list and no stored
            // app means CUSTOM shows as selected but nothing is saved until a fetch succeeds.
            if (env != AccountType.CUSTOM) {
                saveEnvironment(env)
            } else if (mutableState.value.reviewApps.isNotEmpty() && mutableState.value.selectedApp != null) {
                saveEnvironment(AccountType.CUSTOM)
            } else if (mutableState.value.reviewApps.isEmpty() && customEnvironmentProvider.customEnvironmentReviewApp != null) {
                selectLocalCustomEnvironment()
            }
        }
    }

    private fun saveEnvironment(env: AccountType) {
        viewModelScope.launch {
            // Because the channel is rendezvous, the preference write and provider update wait
            // until something collects events.
            eventChannel.send(ChangeEnvironmentEffect.SaveEnvironment(env))
            SharedPreferencesUtil2.run {
                defaultPrefs.putValue("pref_environment", env.toString()) }
            environmentProvider.setEnvironment(env)
        }
    }

    private fun saveLastCredentials() {
        viewModelScope.launch {
            // apply commits in the background, and the values are read from state when this
            // coroutine runs.
            reviewAppPrefs.edit()
                .putString("review_app_username", mutableState.value.reviewUsername)
                .putString("review_app_password", mutableState.value.reviewPassword)
                .apply()
        }
    }

    private fun selectLocalCustomEnvironment() {
        viewModelScope.launch {
            val app = customEnvironmentProvider.customEnvironmentReviewApp
            if (app != null) {
                mutableState.update {
                    // The list is replaced by the single stored app, so the UI offers only that
                    // one.
                    it.copy(
                        selectedApp = app,
                        reviewApps = listOf(app)
                    )
                }
                saveEnvironment(AccountType.CUSTOM)
            }
        }
    }

    private fun selectReviewApp(app: ReviewApp) {
        viewModelScope.launch {
            mutableState.update { it.copy(selectedApp = app) }
            // Keeping the app in the provider lets a later fetch reselect it by equality.
            customEnvironmentProvider.customEnvironmentReviewApp = app
            saveEnvironment(AccountType.CUSTOM)
        }
    }

    private fun updateStateWithLastCredentials() {
        viewModelScope.launch {
            // Missing keys yield empty strings, so state never holds null credentials.
            val username = reviewAppPrefs.getString("review_app_username", "").orEmpty()
            val password = reviewAppPrefs.getString("review_app_password", "").orEmpty()
            mutableState.update {
                it.copy(
                    reviewUsername = username,
                    reviewPassword = password
                )
            }
        }
    }

    fun onEvent(event: ChangeEnvironmentEvent) {
        when (event) {
            is ChangeEnvironmentEvent.OnEnvironmentChanged -> {
                handleChangeEnvironment(event.environment)
            }

            is ChangeEnvironmentEvent.OnReviewUserNameChanged -> {
                viewModelScope.launch {
                    mutableState.update {
                        it.copy(reviewUsername = event.username)
                    }
                }
            }

            is ChangeEnvironmentEvent.OnReviewPasswordChanged -> {
                viewModelScope.launch {
                    mutableState.update {
                        it.copy(reviewPassword = event.password)
                    }
                }
            }

            is ChangeEnvironmentEvent.SelectReviewApp -> {
                selectReviewApp(event.reviewApp)
            }

            is ChangeEnvironmentEvent.OnSubmitReview -> {
                // Uses whatever credentials the change events last put in state.
                getCustomEnvironments(
                    mutableState.value.reviewUsername,
                    mutableState.value.reviewPassword
                )
            }

            is ChangeEnvironmentEvent.OnCancelReview -> {
                viewModelScope.launch {
                    eventChannel.send(ChangeEnvironmentEffect.CloseScreen)
                }
            }
        }
    }
}
