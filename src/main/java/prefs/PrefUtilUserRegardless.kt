/*
 * Process-wide singleton over the private "user_regardless" SharedPreferences file, created from
 * the application context on the first getInstance call. Reads go straight to SharedPreferences.
 * Each write or removal goes through one editor created at construction and is applied
 * immediately, so the change is visible in memory at once while the disk write happens
 * asynchronously.
 */
package prefs

import android.content.Context
import android.content.SharedPreferences

import com.elnorel.elnorel.ElnoRelApplication

/**
 * SharedPreferencesWrapper - hold values regardless of user authorization.
 */
class PrefUtilUserRegardless private constructor(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences(
            "user_regardless",
            Context.MODE_PRIVATE)
    /**
     * Created once in init and reused by every write, and each mutating method calls apply right
     * after its single edit.
     */
    private val editor: SharedPreferences.Editor?

    init {
        editor = prefs.edit()
    }

    fun contains(key: String): Boolean {
        return prefs.contains(key)
    }

    /**
     * Like every getter here, this throws ClassCastException if the key holds a value of another
     * type.
     */
    fun getBoolean(keyFlag: String, valueDefault: Boolean): Boolean {
        return prefs.getBoolean(keyFlag, valueDefault)
    }

    fun getInt(key: String, valueDefault: Int): Int {
        return prefs.getInt(key, valueDefault)
    }

    fun getLong(key: String, valueDefault: Long): Long {
        return prefs.getLong(key, valueDefault)
    }

    /**
     * Returns the default when the key is absent, and the nullable return type mirrors
     * SharedPreferences.getString.
     */
    fun getString(key: String, valueDefault: String): String? {
        return prefs.getString(key, valueDefault)
    }

    fun remove(key: String) {
        if (null != editor) {
            editor.remove(key)
            editor.apply()
        }
    }

    fun putInt(key: String, value: Int) {
        editor!!.putInt(key, value)
        editor.apply()
    }

    fun putLong(key: String, value: Long) {
        editor!!.putLong(key, value)
        editor.apply()
    }

    fun putString(key: String, value: String) {
        editor!!.putString(key, value)
        editor.apply()
    }

    fun putBoolean(key: String, value: Boolean) {
        editor!!.putBoolean(key, value)
        editor.apply()
    }

    companion object {

        private var instance: PrefUtilUserRegardless? = null

        /**
         * Synchronized so that concurrent first calls create only one instance. The application
         * context is used so the singleton holds no shorter-lived context.
         */
        @Synchronized
        fun getInstance(): PrefUtilUserRegardless {
            if (instance == null) {
                val application = ElnoRelApplication.getInstance()
                instance = PrefUtilUserRegardless(application)
            }
            return instance as PrefUtilUserRegardless
        }
    }


}
