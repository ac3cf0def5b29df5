/*
 * ViewHolder for rows whose itemView implements CustomListItem. bind pushes the data into the row
 * and, when a click handler was supplied, sets a listener that passes the handler the row's data;
 * a view without that interface fails with ClassCastException.
 */
package widgets

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class CustomListViewHolder<D : AccessSchedule2>(
    item: View,
    onClick: ((D) -> Unit)?
) : RecyclerView.ViewHolder(item) {

    private var onClick: ((D) -> Unit)? = null

    init {
        this.onClick = onClick
    }

    @Suppress("UNCHECKED_CAST")
    fun bind(bindingData: D) {
        (itemView as CustomListItem).bindData(bindingData)
        val function = onClick
        if (function != null) {
            itemView.setOnClickListener {
                // Reads dataSource at click time; because bindData skips equal data, this may be
                // an earlier instance that is equal to bindingData.
                function.invoke((itemView as CustomListItem).dataSource as D)
            }
        }
    }
}
