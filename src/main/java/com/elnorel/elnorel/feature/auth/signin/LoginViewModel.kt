/*
 * ViewModel for an authorization-redirect sign-in screen, exposing its state to the UI through
 * LiveData getters. startLogin2 builds the authorization intent off the main thread and emits it.
 * The screen then passes the redirect intent back to processAuthorizationResponse, which turns the
 * handler's result into resultState, rememberMe or errorEvent. postLogin2 exchanges the stored
 * access token for a permanent token and raises successFlag. Separately, registerAttempt counts
 * quick repeated calls against a 5-second timer and switches authStateLive to the environment
 * dialog when the limit is hit.
 */
package com.elnorel.elnorel.feature.auth.signin

import android.content.Intent
import android.os.CountDownTimer
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import auth.state.AuthState
import auth.state.TokenStore
import com.elnorel.elnorel.R
import com.elnorel.elnorel.data.repository.PermanentTokenRepository
import com.elnorel.elnorel.feature.auth.core.AppAuthHandler
import com.elnorel.elnorel.feature.auth.core.AuthResult
import com.elnorel.elnorel.feature.auth.core.data.AccessTokenWrapper
import com.elnorel.elnorel.feature.auth.core.data.ApplicationException
import com.elnorel.elnorel.feature.legacy.auth.signin.data.SignInRepository
import com.elnorel.elnorel.feature.legacy.preferences.AccountType
import com.elnorel.elnorel.model.dto.PermanentToken
import com.elnorel.elnorel.network.rest.RetrofitSingleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging3.AppLogger
import app.support.SingleUseValue

class LoginViewModel(
    private val appAuthHandler: AppAuthHandler,
    private val repository: SignInRepository,
    private val permanentTokenRepository: PermanentTokenRepository,
) : ViewModel() {

    /**
     * Process-wide TokenStore instance, so token and authorization state written here is shared
     * with any other code that reads it.
     */
    private val sessionManager = TokenStore.instance
    private val loading = MutableLiveData<Boolean>()
    private val intentEvent = MutableLiveData<SingleUseValue<Intent>>()
    private val errorEvent = MutableLiveData<SingleUseValue<Int>>()
    private val resultState = MutableLiveData<AuthState>()
    private val rememberMe = MutableLiveData<Boolean>()
    private val logTag = "LoginViewModel"
    private val authStateLive by lazy { MutableLiveData<LoginEvent>() }
    private val successFlag by lazy { MutableLiveData(false) }
    /**
     * Lazy wrappers around the same objects, so getAuthStateView and getSuccessFlagView return
     * read-only views of the LiveData this class writes.
     */
    private val successFlagView: Lazy<LiveData<Boolean>> = lazy { successFlag }
    private val errorEventView: LiveData<SingleUseValue<Int>> = errorEvent
    private val authStateView: Lazy<LiveData<LoginEvent>> = lazy { authStateLive }
    /**
     * Written by registerAttempt and by the timer's onFinish; the counter only runs from 0 up to
     * maxAttempts, because reaching the limit resets it.
     */
    private var attemptCount = 0
    private val maxAttempts = 5

    // The first attempt starts the timer that resets the counter; reaching maxAttempts before it fires counts.
    private val isAttemptLimitReached: Boolean
        get() = when (attemptCount) {
            // Reading this property has a side effect: at count 1 it starts the reset timer. For
            // example, five calls within 5 seconds give counts 1 (timer starts), 2, 3, 4 and 5,
            // which returns true. If the timer fires after three calls, the count drops to 0, and
            // the next call starts a new window at 1.
            1 -> {
                countDownTimer.start()
                false
            }

            maxAttempts -> true
            else -> false
        }
    /**
     * Runs for 5000 ms with 1000 ms ticks; only the finish callback does anything.
     */
    private val countDownTimer = object : CountDownTimer(5_000, 1_000) {
        override fun onTick(millisUntilFinished: Long) {}

        override fun onFinish() {
            attemptCount = 0
        }
    }

    fun processAuthorizationResponse(intentData: Intent) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // A non-null "error" query parameter on the redirect URI means the provider
                // reported a failure, so the handler's token exchange is skipped.
                val authError = intentData.data?.getQueryParameter("error")
                when {
                    authError != null -> {
                        AppLogger.errorLogger().error(logTag, "getQueryParameter() $authError")
                        errorEvent.postValue(SingleUseValue(R.string.ui_error_message_auth))
                    }

                    else -> {
                        val result = appAuthHandler.onLoginResponse(intentData)
                        // Runs on Main because rememberMe is assigned through .value, which
                        // LiveData only allows on the main thread.
                        withContext(Dispatchers.Main) {
                            when (result) {
                                is AuthResult.SuccessResult -> {
                                    // On success, resultState is set to Idle and loading is left
                                    // as it was.
                                    resultState.postValue(AuthState.Idle)
                                }

                                is AuthResult.TimeErrorResult -> {
                                    // TimeErrorResult turns rememberMe on and reports Success.
                                    rememberMe.value = true
                                    resultState.postValue(AuthState.Success)
                                    loading.postValue(false)
                                }

                                is AuthResult.ErrorResult -> {
                                    resultState.postValue(AuthState.Error(R.string.ui_error_message_auth))
                                    loading.postValue(false)
                                }
                            }
                        }
                    }
                }
            } catch (ex: ApplicationException) {
                withContext(Dispatchers.Main) {
                    ex.message?.let {
                        AppLogger.errorLogger().error(logTag, "processAuthorizationResponse $it")
                    }
                    errorEvent.postValue(SingleUseValue(R.string.ui_error_message_auth))
                }
            }
        }
    }

    /**
     * Called from postLogin2 inside the IO context, so every LiveData update in this method uses
     * postValue.
     */
    private suspend fun getPermanentToken(accessToken: String) {
        val result = permanentTokenRepository.fetchAndSavePermanentToken(
            PermanentToken.Request(authorizationCode = accessToken)
        )
        // Only the token's length is logged, never its value.
        result.onSuccess { dto ->
            AppLogger.infoLogger().info(
                logTag,
                "getPermanentToken() success, tokenLength = ${dto.token.length}"
            )
            // The stored OAuth result is cleared only after the permanent token has been fetched
            // and saved successfully.
            AccessTokenWrapper.removeOAuthResult()
            successFlag.postValue(true)
            loading.postValue(false)
        }.onFailure { throwable ->
            AppLogger.errorLogger().error(logTag, "getPermanentToken() failed: ${throwable.message}", throwable)
            errorEvent.postValue(SingleUseValue(R.string.ui_error_message_auth))
            loading.postValue(false)
        }
    }

    fun postLogin2() {
        viewModelScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    AppLogger.infoLogger().info(
                        logTag,
                        "postLogin getPermanentToken"
                    )
                    // Without a stored token response or access token, the block returns early: no
                    // region load, no exchange and no LiveData changes, so loading keeps its
                    // current value.
                    val accessToken = sessionManager.getTokenResponse()?.accessToken ?: return@withContext
                    // Runs before the exchange; if it throws, the exchange is skipped and the
                    // outer catch reports the error.
                    repository.loadUserRegion()
                    getPermanentToken(accessToken)
                }
            } catch (ex: Exception) {
                ex.message?.let {
                    AppLogger.errorLogger().error(logTag, "postLogin() failed", it)
                }
                errorEvent.postValue(SingleUseValue(R.string.ui_error_message_auth))
                loading.postValue(false)
            }
        }
    }

    /**
     * Saves the account type, resets the Retrofit singleton and stores a new service
     * configuration. Any failure is only logged, and steps after the failing one do not run.
     */
    fun selectAccountType(accountType: AccountType) {
        try {
            repository.saveAccountType(accountType)
            RetrofitSingleton.clearRetrofit()
            sessionManager.setAuthorizationResponse(appAuthHandler.createServiceConfiguration())
        } catch (th: Throwable) {
            th.message?.let { AppLogger.defaultLogger().error(logTag, it) }
        }
    }

    fun startLogin2() {
        // Set synchronously with .value, so this method must be called on the main thread.
        loading.value = true
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val intent = appAuthHandler.getAuthorizationIntent()
                withContext(Dispatchers.Main) {
                    intentEvent.postValue(SingleUseValue(intent))
                }
            } catch (th: Throwable) {
                th.message?.let {
                    AppLogger.errorLogger().error(logTag, "startLogin() $it")
                }
                // Reached on the IO thread, hence postValue; loading is not lowered on this path.
                errorEvent.postValue(SingleUseValue(R.string.ui_error_message_auth))
            }
        }
    }

    fun resetAuthState() {
        authStateLive.value = LoginEvent.ShowRegisterDialog
    }

    /**
     * Each call counts one attempt. On the fifth attempt within the timer window, the timer is
     * cancelled so a pending reset cannot fire, the count restarts from zero and the environment
     * dialog is requested.
     */
    fun registerAttempt() {
        attemptCount++
        if (isAttemptLimitReached) {
            countDownTimer.cancel()
            attemptCount = 0
            authStateLive.value = LoginEvent.ShowEnvironmentDialog
        }
    }

    fun setRememberMe(it: Boolean) {
        rememberMe.value = it
    }

    fun getResultState(): LiveData<AuthState> {
        return resultState
    }

    /**
     * Returns the mutable instance, so callers can also post values to it.
     */
    fun getIntentEvent(): MutableLiveData<SingleUseValue<Intent>> {
        return intentEvent
    }

    fun getErrorEvent(): LiveData<SingleUseValue<Int>> {
        return errorEventView
    }

    fun getRememberMe(): LiveData<Boolean> {
        return rememberMe
    }

    fun getAuthStateView(): LiveData<LoginEvent> {
        // The first call here creates authStateLive through both lazy initializers.
        return authStateView.value
    }

    /**
     * Returned as MutableLiveData, so the screen can also set loading directly.
     */
    fun getLoading(): MutableLiveData<Boolean> {
        return loading
    }

    fun getSuccessFlagView(): LiveData<Boolean> {
        return successFlagView.value
    }
}
