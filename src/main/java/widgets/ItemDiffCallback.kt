/*
 * Treats items with the same buildingName as the same entry; contents match only when the whole
 * item is equal. A renamed building therefore diffs as a removal plus an insertion.
 */
package widgets

import androidx.recyclerview.widget.DiffUtil
import unitspinner.UnitSpinnerItem

class ItemDiffCallback : DiffUtil.ItemCallback<UnitSpinnerItem>() {
    override fun areItemsTheSame(oldItem: UnitSpinnerItem, newItem: UnitSpinnerItem): Boolean {
        return oldItem.buildingName == newItem.buildingName
    }

    override fun areContentsTheSame(oldItem: UnitSpinnerItem, newItem: UnitSpinnerItem): Boolean {
        return oldItem == newItem
    }
}
