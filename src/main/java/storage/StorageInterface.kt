package storage

import android.content.Context
import android.content.SharedPreferences

/**
 * The device kit's own preferences: the app client id, which the GraphQL and RESTful requests
 * send, and the long counters of the synchronizing store.
 */
class StorageInterface(context: Context) : LongStorage, AppStorage, Storage {
    private val prefs: SharedPreferences =
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * An empty string when no client id has been stored yet.
     */
    fun getStoredClientId(): String = prefs.getString(KEY_CLIENT_ID, "") ?: ""

    fun setStoredClientId(clientId: String) {
        prefs.edit().putString(KEY_CLIENT_ID, clientId).apply()
    }

    override fun appClientId(): String = getStoredClientId()

    override fun getAppClientId(): String = getStoredClientId()

    override fun getLong(key: String, defaultValue: Long): Long = prefs.getLong(key, defaultValue)

    override fun putLong(key: String, value: Long) {
        prefs.edit().putLong(key, value).apply()
    }

    private companion object {
        const val PREFS_NAME = "smart_device_kit"
        const val KEY_CLIENT_ID = "app_client_id"
    }
}
