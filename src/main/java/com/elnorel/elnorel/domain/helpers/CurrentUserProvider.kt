/*
 * Keeps the current BmxUser as JSON in DataStoreManager under "current_user" and exposes it as
 * flows. Reads decode it with a lazily built Moshi adapter on the IO dispatcher. The reload flow
 * restarts that read on each DataStoreManager update signal and wraps the values in Result. Saving
 * encodes the user with a fresh adapter and logs failures instead of throwing.
 */
package com.elnorel.elnorel.domain.helpers

import android.util.Log
import androidx.datastore.preferences.core.stringPreferencesKey
import com.elnorel.elnorel.api.RetrofitSingleton
import com.elnorel.elnorel.domain.model.user.BmxUser
import com.elnorel.elnorel.utils.DataStoreManager
import dispatchers.DispatcherProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map

class CurrentUserProvider(private val dispatcherProvider: DispatcherProvider) {

    /**
     * Must match the key name built in saveCurrentUserToDataStore, or reads will never see saved
     * users.
     */
    private val userKey = stringPreferencesKey("current_user")
    private val adapter by lazy {
        RetrofitSingleton.generateMoshi().adapter(BmxUser::class.java)
    }

    fun observeCurrentUser(): Flow<BmxUser?> = DataStoreManager
        .observeString(inputKey = userKey)
        .map { it?.let { s -> adapter.fromJson(s) } }
        .flowOn(context = dispatcherProvider.io())

    fun observeCurrentUserAndReloadOnUpdate(): Flow<Result<BmxUser?>> = DataStoreManager
        .observeUpdates()
        .flatMapLatest {
            observeCurrentUser()
                .map { Result.success(it) }
        }
        .catch { emit(Result.failure(it)) }

    suspend fun saveCurrentUserToDataStore(user: BmxUser) {
        try {
            val userJson = RetrofitSingleton.generateMoshi().adapter(BmxUser::class.java).toJson(user)
            DataStoreManager.putString(
                inputKey = stringPreferencesKey(name = "current_user"),
                inputValue = userJson
            )
        } catch (e: Exception) {
            Log.e("CurrentUserProvider", e.message.toString())
        }
    }

    companion object
}
