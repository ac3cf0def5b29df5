/*
 * Binds a unit item into the row layout and, on tap, selects that row's position in the shared
 * SheetStateLiveData.
 */
package widgets

import androidx.recyclerview.widget.RecyclerView
import app.databinding.SpinnerUnitSelectorItemBinding
import livedata.SheetStateLiveData
import unitspinner.UnitSpinnerItem

class UnitSpinnerViewHolder(private val binding: SpinnerUnitSelectorItemBinding) :
    RecyclerView.ViewHolder(binding.getRoot()) {
    fun bind(item: UnitSpinnerItem, unitSpinnerItemLiveData: SheetStateLiveData) {
        binding.setUnit(item)
        itemView.setOnClickListener {
            // adapterPosition is read at click time, so it follows later moves; it can be
            // NO_POSITION, -1, if the row was removed.
            unitSpinnerItemLiveData.select(adapterPosition)
        }
    }
}
