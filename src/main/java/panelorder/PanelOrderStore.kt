/*
 * Saves and reapplies a per-user, per-unit ordering of access items. The key is rebuilt from the
 * default preferences on every load and save, so changing user or unit switches to another
 * ordering.
 */
package panelorder

import android.content.Context
import android.content.SharedPreferences
import analytics.events.StringUtils
import app.auth.config.SharedPreferencesUtil2
import app.bmx.AccessItem
import com.elnorel.elnorel.ElnoRelApplication

/**
 * Stores and retrieves the panel ordering.
 *
 * Panel IDs are stored as comma-separated strings in SharedPreferences,
 * keyed by user+unit combination so each user-unit pair has its own ordering.
 */
class PanelOrderStore {

    /**
     * Opened on first use, so the application instance must exist by then.
     */
    private val defaultPrefs by lazy { createDefaultPrefs() }
    private val homePagePrefs by lazy { createPanelsPrefs() }

    /**
     * Sorts [pointsList] by previously saved ordering, then any IDs not yet saved at the end.
     */
    fun sortByStoredIds(pointsList: List<AccessItem>): List<AccessItem> {
        val allCurrentIds = pointsList.map { point -> point.id }.toSet()
        val availableIds = loadStoredIds().toSet()
        // With nothing saved, the input order is kept.
        return if (availableIds.isEmpty()) {
            pointsList
        } else {
            // Infix calls bind left to right: still-present ids keep their saved order, then new
            // ids are appended; e.g. saved [b,a,z] with current [a,b,c] gives [b,a,c].
            val sorted = availableIds intersect allCurrentIds union allCurrentIds
            // Points sharing an id appear once, as the first match.
            sorted.map { id -> pointsList.first { point -> point.id == id } }
        }
    }

    fun loadStoredIds(): List<String> {
        val storagePointsSort = homePagePrefs.getString(buildStorageKey(), null)
        storagePointsSort?.let { stringSorted ->
            return stringSorted.split(',')
        } ?: run {
            return emptyList()
        }
    }

    fun saveStoredIds(listIds: List<String>) {
        val editor = homePagePrefs.edit()
        // Ids must not contain commas, or they split apart on load.
        editor.putString(buildStorageKey(), listIds.joinToString(","))
        // apply commits in memory now and writes to disk in the background.
        editor.apply()
    }

    private fun buildStorageKey(): String {
        // Missing values fall back to empty strings.
        val selectedUnitId = defaultPrefs.getString("selected_unit_id", "")
        val userId = defaultPrefs.getString("current_user_id", "")
        return StringUtils.digitsOnly(userId) + "," + StringUtils.digitsOnly(selectedUnitId)
    }

    companion object {
        private fun createDefaultPrefs(): SharedPreferences {
            return SharedPreferencesUtil2.getDefaultPreferences(
                ElnoRelApplication.getInstance().applicationContext
            )
        }

        private fun createPanelsPrefs(): SharedPreferences {
            return ElnoRelApplication.getInstance().getSharedPreferences(
                "PanelsSort", Context.MODE_PRIVATE
            )
        }
    }
}
