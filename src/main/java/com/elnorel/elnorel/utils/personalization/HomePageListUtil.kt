package com.elnorel.elnorel.utils.personalization

import android.content.Context
import android.content.SharedPreferences
import com.elnorel.elnorel.api.User
import com.elnorel.elnorel.ElnoRelApplication

class HomePageListUtil {

    private val homePagePrefsLazy = lazy {
        ElnoRelApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    private fun getHomePagePrefs(): SharedPreferences {
        return homePagePrefsLazy.value
    }

    private fun buildPrefsKey(): String {
        // The key pairs the user id with the selected unit id, so each user and unit keeps its own
        // order. A null id appears as the text "null" in the key.
        return "${User.getUser()?.id},${User.getSelectedUnit()?.id}"
    }

    /**
     * Clear all saved "sort" operations. Commit is used to ensure the operation is
     * saved to disk before the function returns.
     */
    fun clearAll() {
        getHomePagePrefs().edit().clear().commit()
    }

    /**
     * Parse and returns a list of IDs representing the custom order of the
     * items in the list.
     */
    fun loadListIds(): List<String> {
        // IDs must not contain commas, since one would split into two entries on load.
        return getHomePagePrefs()
            .getString(buildPrefsKey(), null)
            ?.takeIf { it.isNotEmpty() }
            ?.split(',')
            ?: emptyList()
    }

    /**
     * Saves a list of IDs, concatenated together into a single string, representing
     * the current custom order of the items in the list.
     */
    fun saveListIds(listIds: List<String>) {
        getHomePagePrefs().edit().apply {
            putString(buildPrefsKey(), listIds.joinToString(","))
            // apply() writes to disk in the background, unlike the commit() in clearAll.
            apply()
        }
    }

    companion object {
        const val PREFS_NAME = "PanelsSort"
    }
}
