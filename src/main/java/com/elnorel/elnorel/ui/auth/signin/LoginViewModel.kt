/*
 * Drives the sign-in screen through three steps. startLogin asks the auth handler for an
 * authorization intent and posts it for the screen to launch. processAuthorizationResponse handles
 * the returned redirect, and postLogin replays any stored auth response before asking the
 * repository to log in. Every result, error message id and navigation event reaches the UI through
 * LiveData. Failed logins are counted in attemptCount, which onLoginFailed, shouldLockOut and the
 * timer all read or reset.
 */
package com.elnorel.elnorel.ui.auth.signin

import android.content.Intent
import android.os.CountDownTimer
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import authresponse.ResponseHandler
import com.elnorel.elnorel.R
import com.elnorel.elnorel.legacy.auth.signin.data.SignInRepository
import com.elnorel.elnorel.legacy.preferences.AccountType
import com.elnorel.elnorel.legacy.preferences.AccountTypePreferences
import com.elnorel.elnorel.ui.auth.core.AppAuthHandler
import com.elnorel.elnorel.ui.auth.core.AuthStore
import com.elnorel.elnorel.ui.auth.core.data.ApplicationException
import com.elnorel.elnorel.utils.Event
import com.elnorel.elnorel.utils.Logger2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import usecase.SignInUseCase

class LoginViewModel(
    private val appAuthHandler: AppAuthHandler,
    useCase: SignInUseCase,
    private val repository: SignInRepository
) : ViewModel() {

    private val tag = "LoginViewModel"
    private val maxAttempts = 5
    /**
     * Failures since the last reset; zeroed by the timer's onFinish or on lockout.
     */
    private var attemptCount = 0
    private val authStore = AuthStore
    val loading = MutableLiveData<Boolean>()
    val loginIntent = MutableLiveData<Event<Intent>>()
    val authSuccess = MutableLiveData<Event<Boolean>>()

    /**
     * Only onFinish matters: five seconds after the first failure the count resets, so failures at
     * 0s and 6s each count as a first failure.
     */
    private val lockoutTimer = object : CountDownTimer(5000, 1000) {
        override fun onTick(millisUntilFinished: Long) {}
        override fun onFinish() {
            attemptCount = 0
        }
    }

    private val loginValidBacking: Lazy<MutableLiveData<Boolean>> = lazy {
        MutableLiveData(false)
    }

    /**
     * The getter returns the same lazily created instance every time, so values posted here reach
     * observers of isLoginValid, which starts as false.
     */
    private val _isLoginValid: MutableLiveData<Boolean>
        get() = loginValidBacking.value

    val isLoginValid: LiveData<Boolean> by lazy {
        _isLoginValid
    }

    private val mutableErrorMessage = MutableLiveData<Event<Int>>()
    val errorMessage: LiveData<Event<Int>> = mutableErrorMessage

    private val navigationEventBacking: Lazy<MutableLiveData<UiNavigationEvent>> = lazy {
        MutableLiveData()
    }

    private val _uiNavigationEvent: MutableLiveData<UiNavigationEvent>
        get() = navigationEventBacking.value

    val navigationEvents: LiveData<UiNavigationEvent> by lazy {
        _uiNavigationEvent
    }

    /**
     * Stored authorization is replayed before attemptLogin, and the logged-in status is saved
     * before isLoginValid is posted.
     */
    fun postLogin() {
        viewModelScope.launch(Dispatchers.Main) {
            try {
                withContext(Dispatchers.IO) {
                    handleStoredAuthorization()
                    val isValid = repository.attemptLogin()
                    loading.postValue(false)
                    repository.updateLoggedInStatus(isValid)
                    _isLoginValid.postValue(isValid)
                }
            } catch (ex: Exception) {
                // Any exception, including one from the stored response, collapses into the same
                // generic auth error id.
                ex.message?.let { Logger2.d(tag, "postLogin() $it") }
                mutableErrorMessage.postValue(Event(R.string.ui_error_message_auth))
            }
        }
    }

    /**
     * Does nothing when the store holds no auth response.
     */
    private fun handleStoredAuthorization() {
        authStore.getAuthResponse()?.let {
            ResponseHandler.handle(it)
        }
    }

    fun processAuthorizationResponse(intentData: Intent) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // An error query parameter on the redirect URI marks a failed authorization, so
                // the handler is never called for it.
                val error = intentData.data?.getQueryParameter("error")
                if (error != null) {
                    Logger2.d(tag, "getQueryParameter() $error")
                    mutableErrorMessage.postValue(Event(R.string.ui_error_message_auth))
                    return@launch
                }
                appAuthHandler.handleAuthorizationResponse(intentData)
                withContext(Dispatchers.Main) {
                    authSuccess.postValue(Event(true))
                }
            } catch (ex: ApplicationException) {
                withContext(Dispatchers.Main) {
                    ex.message?.let { Logger2.d(tag, "processAuthorizationResponse $it") }
                    mutableErrorMessage.postValue(Event(R.string.ui_error_message_auth))
                }
            }
        }
    }

    /**
     * The account type is saved first; if that throws, the auth state is not saved, and either
     * failure is only logged.
     */
    fun onAccountTypeSelected(accountType: AccountType) {
        try {
            repository.saveAccountType(accountType)
            authStore.saveAuthState(appAuthHandler.getAuthState())
        } catch (ex: Throwable) {
            ex.message?.let { Logger2.d(tag, it) }
        }
    }

    fun clearPreferences() {
        AccountTypePreferences.clear()
    }

    fun startLogin() {
        // Uses setValue, so this must be called on the main thread before the background request
        // starts.
        loading.value = true
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val loginIntent = appAuthHandler.requestAuthorizationIntent()
                withContext(Dispatchers.Main) {
                    this@LoginViewModel.loginIntent.postValue(Event(loginIntent))
                }
            } catch (ex: Throwable) {
                ex.message?.let { Logger2.d(tag, "startLogin() $it") }
                mutableErrorMessage.postValue(Event(R.string.ui_error_message_auth))
            }
        }
    }

    /**
     * setValue requires the main thread, which also applies to the Locked event below.
     */
    fun requestRetry() {
        _uiNavigationEvent.value = UiNavigationEvent.Retry
    }

    /**
     * Five failures within the five-second window: the first starts the timer, the fifth cancels
     * it, zeroes the count and emits Locked.
     */
    fun onLoginFailed() {
        attemptCount++
        if (shouldLockOut()) {
            lockoutTimer.cancel()
            attemptCount = 0
            navigationEventValue()
        }
    }

    private fun navigationEventValue() {
        _uiNavigationEvent.value = UiNavigationEvent.Locked
    }

    // The first attempt starts the reset timer; reaching maxAttempts before it fires means lockout.
    private fun shouldLockOut() = when (attemptCount) {
        // The timer starts only on the first failure, so later failures do not extend the window.
        1 -> {
            lockoutTimer.start()
            false
        }
        maxAttempts -> true
        else -> false
    }

    class Factory(
        private val appAuth: AppAuthHandler,
        private val useCase: SignInUseCase,
        private val repository: SignInRepository
    ) : ViewModelProvider.Factory {

        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Builds a LoginViewModel whatever modelClass is requested; useCase is passed through
            // to the constructor.
            return LoginViewModel(appAuth, useCase, repository) as T
        }
    }
}
