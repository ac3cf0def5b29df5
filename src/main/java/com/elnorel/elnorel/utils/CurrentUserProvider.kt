/*
 * Keeps the current user as JSON under one preferences key and exposes it as flows. Reads decode
 * that JSON with a Moshi adapter on the IO dispatcher. The reloading variant restarts the read on
 * each save-state emission and wraps values in Result. Saving encodes the user to the same key and
 * logs instead of throwing.
 */
package com.elnorel.elnorel.utils

import androidx.datastore.preferences.core.stringPreferencesKey
import com.elnorel.elnorel.model.domain.user.BmxUser
import com.elnorel.elnorel.network.rest.RetrofitSingleton
import com.fullstory.FS
import com.squareup.moshi.JsonAdapter
import app.logging2.DispatcherProvider
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map

class CurrentUserProvider(
    private val dispatcherProvider: DispatcherProvider
) {

    private val userKey = stringPreferencesKey("current_user")
    /**
     * Built on the first decode, then shared by all later reads.
     */
    private val adapter: JsonAdapter<BmxUser> by lazy { createAdapter() }

    fun observeCurrentUser(): Flow<BmxUser?> {
        // A missing preference emits null; a present one is parsed on every emission.
        return DataStoreManager.readPreference(userKey)
            .map { userJson -> userJson?.let { adapter.fromJson(it) } }
            .flowOn(dispatcherProvider.io())
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    fun observeCurrentUserAndReloadOnUpdate(): Flow<Result<BmxUser?>> {
        val userUpdateNotifier = DataStoreManager.saveState

        return userUpdateNotifier
            .flatMapLatest {
                observeCurrentUser().map { bmxUser -> Result.success(bmxUser) }
            }
            // Upstream errors are delivered as a failed result instead of terminating collectors
            .catch { ex -> emit(Result.failure(ex)) }
    }

    @Suppress("TooGenericExceptionCaught")
    suspend fun saveCurrentUserToDataStore(user: BmxUser) {
        try {
            val adapter = RetrofitSingleton.generateMoshi().adapter(BmxUser::class.java)
            val userJson = adapter.toJson(user)

            // This key name must match userKey, or observers never see the saved user.
            DataStoreManager.savePreference(stringPreferencesKey("current_user"), userJson)
        } catch (ex: Exception) {
            // Failures are only logged, so callers cannot tell that the save did not happen.
            FS.log_e("CurrentUserProvider", ex.message.toString())
        }
    }

    private fun createAdapter(): JsonAdapter<BmxUser> =
        RetrofitSingleton.generateMoshi().adapter(BmxUser::class.java)

    companion object
}
