/*
 * Reads and writes app preferences: named private files, the default file, a pref_multiple_device
 * flag kept in the default file, and a typed write helper for any SharedPreferences. Every write
 * uses apply, so it is saved to disk asynchronously.
 */
package app.auth.config

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

object SharedPreferencesUtil2 {
    /** The object itself, under the name that Java and Kotlin callers reach it by. */
    @JvmField
    val instance = this

    fun getNamedPreferences(context: Context, name: String): SharedPreferences {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE)
    }

    fun getDefaultPreferences(context: Context): SharedPreferences {
        return PreferenceManager.getDefaultSharedPreferences(context)
    }

    /**
     * Returns false when the flag has never been set.
     */
    fun isMultipleDevice(context: Context): Boolean {
        val allPreferences = getDefaultPreferences(context)
        return allPreferences.getBoolean("pref_multiple_device", false)
    }

    /**
     * Chooses the editor call by the runtime type of value; each branch opens its own editor and
     * applies a single entry.
     */
    fun SharedPreferences.putValue(key: String, value: Any?) {
        // Any other type, for example a Double or a Set, throws UnsupportedOperationException.
        when (value) {
            // null is written as a String entry
            is String? -> {
                val editPreferences = edit()
                editPreferences.putString(key, value)
                editPreferences.apply()
            }
            is Int -> {
                val editPreferences = edit()
                editPreferences.putInt(key, value)
                editPreferences.apply()
            }
            is Boolean -> {
                val editPreferences = edit()
                editPreferences.putBoolean(key, value)
                editPreferences.apply()
            }
            is Float -> {
                val editPreferences = edit()
                editPreferences.putFloat(key, value)
                editPreferences.apply()
            }
            is Long -> {
                val editPreferences = edit()
                editPreferences.putLong(key, value)
                editPreferences.apply()
            }
            else -> throw UnsupportedOperationException("Not yet implemented")
        }
    }

    /**
     * Writes the same default-file key that isMultipleDevice reads.
     */
    fun setMultipleDevice(context: Context, isMultiple: Boolean) {
        val editPreferences = getDefaultPreferences(context).edit()
        editPreferences.putBoolean("pref_multiple_device", isMultiple)
        editPreferences.apply()
    }

}
