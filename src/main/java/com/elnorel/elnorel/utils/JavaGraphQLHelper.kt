/*
 * Keeps a tenant list, the current user and an error message ID as LiveData that observers read
 * while background coroutines write to it. getCurrentUserFromDataStore reads a JSON string stored
 * under the current_user preference key, parses it into a BmxUser with a Moshi adapter and posts
 * it. loadTenants collects tenant results from the repository and posts each successful list, or a
 * string resource ID when a result carries an exception. Each call starts its own coroutine on the
 * IO dispatcher and returns at once, so results arrive only through the LiveData.
 */
package com.elnorel.elnorel.utils

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.apollographql.apollo3.cache.normalized.FetchPolicy
import com.elnorel.elnorel.R
import com.elnorel.elnorel.model.domain.BmxError
import com.elnorel.elnorel.model.domain.Tenant
import com.elnorel.elnorel.model.domain.user.BmxUser
import com.elnorel.elnorel.network.rest.RetrofitSingleton
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import account.terms.CallService
import app.support.Logger2

class JavaGraphQLHelper(graphQLRepository: CallService) {
    private val repository = graphQLRepository

    private val mutableTenants = MutableLiveData<List<Tenant>>()

    /**
     * List of the tenants, or null if they haven't been loaded yet.
     */
    val tenants: LiveData<List<Tenant>>
        get() = mutableTenants

    private val mutableTenantsDefault = MutableLiveData<List<Tenant>>( listOf())

    /**
     * List of the tenantsDefault, starting out empty.
     */
    private val tenantsDefault: LiveData<List<Tenant>>
        get() = mutableTenantsDefault

    private val mutableUser = MutableLiveData<BmxUser>()

    /**
     * BmxUser object filled with use data
     */
    val user: LiveData<BmxUser>
        get() = mutableUser

    /**
     * Holds a string resource ID, not text; loadTenants posts a fallback ID when the failure is
     * not a BmxError.
     */
    private val mutableError = MutableLiveData<Int>()

    /**
     * Resource ID of the error message to display, if there is one.
     */
    val error: LiveData<Int> = mutableError

    fun getCurrentUserFromDataStore(){
        val CURRENT_USER: Preferences.Key<String> = stringPreferencesKey("current_user")
        val adapter = RetrofitSingleton.generateMoshi().adapter(BmxUser::class.java)
        CoroutineScope(Dispatchers.IO).launch {
            try {

                // first() takes the currently stored value and stops collecting, so this is a
                // single read, not a subscription.
                val userJson: String? = DataStoreManager.readPreference(CURRENT_USER).first()
                // If nothing is stored under the key, user keeps its previous value.
                if(userJson != null) {
                    val user = adapter.fromJson(userJson)
                    // postValue is used because this runs off the main thread.
                    mutableUser.postValue(user)
                }
            }catch (e: IOException){
                Logger2.error("JavaGraphQLHelper", e.message.toString())
            }
        }
    }


    /**
     * Loads the tenants.
     */
    fun loadTenants() {
        Logger2.info("JavaGraphQLHelper", "loadTenants()")
        CoroutineScope(Dispatchers.IO).launch {
            handleErrors {

                // With CacheAndNetwork the flow may emit a cached result and then a network one,
                // so tenants can be posted twice per call.
                repository.fetchTenants(FetchPolicy.CacheAndNetwork)
                    .collect { result ->
                        val fetchedData = result.getOrNull()
                        if (fetchedData != null) {
                            //set the new data
                            mutableTenants.postValue(fetchedData)
                        } else {
                            // A result with neither data nor an exception posts nothing.
                            result.exceptionOrNull()?.let { exception ->

                                Logger2.error("JavaGraphQLHelper", "loadTenants error: $exception")
                                //set the error message

                                val error = exception as? BmxError
                                mutableError.postValue(
                                    error?.messageResId ?: R.string.ui_error_message_fallback
                                )
                            }
                        }
                    }
            }
        }

    }


    companion object
}
