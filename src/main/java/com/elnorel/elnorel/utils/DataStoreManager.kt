/*
 * Keeps one preferences DataStore for the app and offers plain reads, per-key cached StateFlows, a
 * full clear and suspending string writes. initialize must run first, because every other member
 * goes through the lateinit store. Flows from the read functions follow later edits and clears.
 */
package com.elnorel.elnorel.utils

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import java.util.concurrent.ConcurrentHashMap

object DataStoreManager {
    /**
     * The delegate gives one DataStore per process for this file name, so repeated initialize
     * calls with any Context reach the same store.
     */
    private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "elnorel_preferences")

    /**
     * Unset until initialize runs, so any earlier call here throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var dataStore: DataStore<Preferences>

    fun initialize(context: Context) {
        dataStore = context.dataStore
    }

    /** Clear all preferences */
    suspend fun clearPreferences() {
        dataStore.edit { it.clear() }
    }

    /** Read a preference value */
    fun <T> readPreference(key: Preferences.Key<T>): Flow<T?> = dataStore.data.map { it[key] }

    private val stateFlowScope = CoroutineScope(Dispatchers.IO)
    private val stateFlows = ConcurrentHashMap<Preferences.Key<*>, StateFlow<*>>()

    /** Read a preference as StateFlow */
    @Suppress("UNCHECKED_CAST")
    fun <T> readPreferenceAsStateFlow(key: Preferences.Key<T>): StateFlow<T?> {
        // computeIfAbsent builds at most one flow per key, so callers asking for the same key
        // share one collector. The value is null both for a missing key and before the first read
        // completes.
        return stateFlows.computeIfAbsent(key) {
            // Eagerly starts collecting at once in stateFlowScope, which nothing here cancels, so
            // each cached flow stays live for the rest of the process.
            dataStore.data
                .map { it[key] }
                .stateIn(
                    scope = stateFlowScope,
                    started = SharingStarted.Eagerly,
                    initialValue = null,
                )
        } as StateFlow<T?>
    }

    /** Save a preference value */
    suspend fun savePreference(key: Preferences.Key<String>, value: String) {
        dataStore.edit { it[key] = value }
        saveTrigger.value = Unit
    }

    private val saveTrigger = MutableStateFlow(Unit)
    val saveState: StateFlow<Unit> = saveTrigger.asStateFlow()
}
