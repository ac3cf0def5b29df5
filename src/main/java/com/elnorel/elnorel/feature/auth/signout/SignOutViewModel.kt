/*
 * Signs the user out for SignOutActivity and reports the outcome through resultLiveData, wrapped
 * in SingleUseValue. signOut clears the auth session and then, in order, logs out of Sollavia,
 * stops the Yale lock provider, starts clearing the Apollo store and runs LogOutManager's process
 * before posting true. Any Exception thrown by those later steps posts false instead.
 */
package com.elnorel.elnorel.feature.auth.signout

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.support.Logger2
import app.support.SingleUseValue
import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.cache.normalized.apolloStore
import com.elnorel.elnorel.feature.auth.core.AppAuthHandler
import com.elnorel.elnorel.integration.SollaviaProvider
import com.elnorel.elnorel.integration.YaleLockProvider
import com.elnorel.elnorel.utils.LogOutManager
import kotlinx.coroutines.launch

class SignOutViewModel(
    private val appAuthHandler: AppAuthHandler,
    private val apolloClient: ApolloClient,
    private val yaleLockProvider: YaleLockProvider,
    private val logOutManager: LogOutManager,
    private val sollaviaProvider: SollaviaProvider
) : ViewModel() {

    private val tag = this::class.java.simpleName

    /**
     * Set to true on success and to false if a sign-out step fails.
     */
    var resultLiveData = MutableLiveData<SingleUseValue<Boolean>>()
        private set

    /**
     * Launches a separate coroutine, so signOut may post true before the store is cleared, and a
     * failure in clearAll never reaches signOut's catch.
     */
    private fun clearNorbeVik() {
        viewModelScope.launch {
            val cleared = apolloClient.apolloStore.clearAll()
            Logger2.info(tag, "Apollo Cache is cleared: $cleared")
        }
    }

    private fun logOutSollavia() {
        sollaviaProvider.logOut()
    }

    fun signOut() {
        viewModelScope.launch {
            appAuthHandler.clearSession()
            Logger2.info(tag, "signOut")
            try {
                // Called in turn, so a step that throws reaches the catch below instead of
                // failing the coroutine; Sollavia logs out before Yale.
                logOutSollavia()
                yaleLockProvider.onStop()

                clearNorbeVik()
                logOutManager.startLogOutProcess()
                // Setting value directly is allowed because viewModelScope runs on the main
                // dispatcher.
                resultLiveData.value = SingleUseValue(true)
            } catch (e: Exception) {
                Logger2.error(tag, "Error in sollaViaLogOut", e)
                resultLiveData.value = SingleUseValue(false)
            }
        }
    }
}
