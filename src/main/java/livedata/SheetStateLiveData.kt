package livedata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * The unit selector's top sheet: emits the adapter position of the unit that the user picks (each
 * pick also toggles the sheet), and separately whether the sheet is being dragged open.
 */
class SheetStateLiveData : MutableLiveData<Int>() {
    private val expanded = MutableLiveData<Boolean>()

    fun select(position: Int) {
        value = position
    }

    fun setExpanded(isExpanded: Boolean) {
        expanded.value = isExpanded
    }

    fun asLiveData(): LiveData<Boolean> = expanded
}
