/*
 * Keeps the state of each listed feature flag in a StateFlow, combining a value from Firebase
 * Remote Config with a local override stored in SharedPreferences. publishFlags rebuilds the whole
 * map from the keys list. It runs at construction and after each override change or refresh.
 */
package account.terms

import android.content.SharedPreferences
import androidx.core.content.edit
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import featureflag2.FeatureFlagDefaults
import featureflag2.FeatureFlagKey
import featureflag2.FeatureFlagState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import logging3.AppLogger

class FeatureFlagRepository(
    private val remoteConfig: FirebaseRemoteConfig,
    private val overridePrefs: SharedPreferences,
    private val keys: List<FeatureFlagKey> = FeatureFlagDefaults.localFeatureFlags(),
) {

    companion object

    private val _flags = MutableStateFlow<Map<String, FeatureFlagState>>(emptyMap())
    val flags: StateFlow<Map<String, FeatureFlagState>> = _flags.asStateFlow()

    init {
        publishFlags()
    }

    fun isEnabled(key: FeatureFlagKey): Boolean = getFlagState(key).resolvedValue == true

    /**
     * A key absent from the map, such as one not in keys, gets a state built from the key alone.
     */
    fun getFlagState(key: FeatureFlagKey): FeatureFlagState = _flags.value[key.key] ?: FeatureFlagState(
        key = key,
    )

    fun setOverride(
        key: FeatureFlagKey,
        rolloutPercent: Int,
    ) {
        // edit writes to disk asynchronously but updates the in-memory prefs at once, so
        // publishFlags below already reads the new value.
        overridePrefs.edit {
            putInt(key.key, rolloutPercent)
        }
        publishFlags()
    }

    fun removeOverride(key: FeatureFlagKey) {
        overridePrefs.edit {
            remove(key.key)
        }
        publishFlags()
    }

    fun clearOverrides() {
        overridePrefs.edit {
            clear()
        }
        publishFlags()
    }

    fun refresh() {
        publishFlags()
    }

    private fun publishFlags() {
        // If two keys share a string, the later one in the list wins.
        val map = keys.associate { key ->
            key.key.orEmpty() to createFlagState(key)
        }
        _flags.value = map
    }

    private fun createFlagState(key: FeatureFlagKey): FeatureFlagState = FeatureFlagState(
        key = key,
        remoteRaw = getRemoteValue(key.key.orEmpty()),
        overrideRaw = getOverrideValue(key.key.orEmpty()),
    )

    private fun getRemoteValue(key: String): Int? = try {
        val value = remoteConfig.getValue(key)
        // Values from defaults or static sources give null, so only fetched remote values count.
        if (value.source == FirebaseRemoteConfig.VALUE_SOURCE_REMOTE) {
            value.asLong().toInt()
        } else {
            null
        }
    } catch (exception: IllegalArgumentException) {
        AppLogger.getCoreLogger().logWarningMessage(
            "FeatureFlagRepository",
            "Remote config value for '$key' is not an integer: ${exception.message}",
        )
        null
    }

    /**
     * The contains check keeps an absent override as null rather than the default 0.
     */
    private fun getOverrideValue(key: String): Int? = if (overridePrefs.contains(key)) {
        overridePrefs.getInt(key, 0)
    } else {
        null
    }
}
