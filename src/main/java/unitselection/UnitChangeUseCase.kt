package unitselection

import android.content.Context
import android.content.SharedPreferences
import com.elnorel.elnorel.model.domain.BmxUnit
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * The unit that the user has selected, which the screens follow to reload their unit's data. The
 * selection is kept across starts: [initialize] restores it.
 */
object UnitChangeUseCase {
    private const val PREFS = "unit_selection"
    private const val KEY_ID = "unit_id"
    private const val KEY_LABEL = "unit_label"

    private var preferences: SharedPreferences? = null
    private val unit = MutableStateFlow<BmxUnit?>(null)

    val selectedUnit: StateFlow<BmxUnit?> = unit.asStateFlow()

    /** The fragments' name for [selectedUnit]. */
    @JvmName("selectedUnitFlow")
    fun getSelectedUnit(): StateFlow<BmxUnit?> = selectedUnit

    fun initialize(context: Context) {
        val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        preferences = prefs
        val id = prefs.getString(KEY_ID, null)
        val label = prefs.getString(KEY_LABEL, null)
        if (unit.value == null && id != null && label != null) {
            unit.value = BmxUnit(id, label)
        }
    }

    /** Emits [selected] to the observers unless it is already the selected unit. */
    fun selectUnit(selected: BmxUnit) {
        unit.value = selected
        preferences?.edit()?.putString(KEY_ID, selected.id)?.putString(KEY_LABEL, selected.label)?.apply()
    }
}
