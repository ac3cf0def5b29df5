/*
 * ListAdapter that diffs UnitSpinnerItems with ItemDiffCallback and inflates one data-bound
 * unit-selector row per holder. Each bound row gets the shared SheetStateLiveData, so a tap
 * reports the row's position there.
 */
package widgets

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import app.databinding.SpinnerUnitSelectorItemBinding
import livedata.SheetStateLiveData
import unitspinner.UnitSpinnerItem

class UnitSpinnerAdapter(private val unitSpinnerItemLiveData: SheetStateLiveData) :
    ListAdapter<UnitSpinnerItem, UnitSpinnerViewHolder>(ItemDiffCallback()) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UnitSpinnerViewHolder {
        // attachToParent is false because the RecyclerView adds the row view itself.
        return UnitSpinnerViewHolder(
            SpinnerUnitSelectorItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: UnitSpinnerViewHolder, position: Int) {
        // getItem reads the list last submitted to the adapter.
        holder.bind(getItem(position), unitSpinnerItemLiveData)
    }
}
