/*
 * Signs the user out in a fixed order: the auth handler, then the provider logout, then a one-shot
 * result for the screen, then a separately launched call on the Apollo client, then the legacy
 * logout manager. All of it runs in viewModelScope, so it stops if the ViewModel is cleared. The
 * Factory supplies the three dependencies the constructor needs.
 */
package com.elnorel.elnorel.ui.auth.signout

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.apollographql.apollo3.cache.normalized.i_2
import com.elnorel.elnorel.sollavia.SollaviaProvider
import com.elnorel.elnorel.legacy.auth.logout.LogOutManagerImpl
import com.elnorel.elnorel.ui.auth.core.AppAuthHandler
import logging3.AppLogger
import com.elnorel.elnorel.utils.Event
import graphql.ApolloQueryClient
import kotlinx.coroutines.launch

class SignOutViewModel(
    private val appAuthHandler: AppAuthHandler,
    private val apolloClient: ApolloQueryClient,
    private val sollaviaProvider: SollaviaProvider
) : ViewModel() {

    private val tag = SignOutViewModel::class.java.simpleName
    /**
     * Wrapped in Event so the observer acts on each result only once; it is only ever set to true.
     */
    val signOutResult = MutableLiveData<Event<Boolean>>()

    private fun clearNorbeVik() {
        // Runs in its own coroutine, so signOut does not wait for it and LogOutManagerImpl.logOut
        // may run first.
        viewModelScope.launch {
            val isCacheCleared = i_2.f(apolloClient).d()
            AppLogger.info(tag, "Apollo Cache is cleared: $isCacheCleared")
        }
    }

    private fun sollaviaLogOut() {
        sollaviaProvider.logOut()
    }

    fun signOut() {
        viewModelScope.launch {
            appAuthHandler.signOut()
            AppLogger.info(tag, "signOut")
            try {
                // A logOut failure is caught and logged; the result, the cache clear and
                // LogOutManagerImpl.logOut still follow.
                sollaviaLogOut()
            } catch (ex: Exception) {
                AppLogger.error(tag, "Error in sollaViaLogOut", ex)
            }
            // viewModelScope runs on the main thread, so a direct value assignment is allowed
            // here.
            signOutResult.value = Event(true)
            clearNorbeVik()
            LogOutManagerImpl.logOut()
        }
    }

    class Factory(
        private val appAuth: AppAuthHandler,
        private val apolloClient: ApolloQueryClient,
        private val sollaviaProvider: SollaviaProvider,
    ) : ViewModelProvider.Factory {

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Always builds a SignOutViewModel, whatever modelClass asks for.
            return SignOutViewModel(
                appAuthHandler = appAuth,
                apolloClient = apolloClient,
                sollaviaProvider = sollaviaProvider
            ) as T
        }
    }
}
