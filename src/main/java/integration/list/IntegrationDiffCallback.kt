/*
 * Tells DiffUtil how to compare integration list items: two items are the same entry when their
 * stableId matches, and unchanged when they are fully equal.
 */
package integration.list

import androidx.recyclerview.widget.DiffUtil
import com.elnorel.elnorel.feature.legacy.integration.ui.DataItem as IntegrationItem

class IntegrationDiffCallback : DiffUtil.ItemCallback<IntegrationItem>() {
    /**
     * DiffUtil calls this first and asks about contents only when it returns true, so an equal
     * stableId with different data means a rebind instead of a remove and insert.
     */
    override fun areItemsTheSame(oldItem: IntegrationItem, newItem: IntegrationItem): Boolean {
        return hasSameId(oldItem, newItem)
    }

    override fun areContentsTheSame(oldItem: IntegrationItem, newItem: IntegrationItem): Boolean {
        return hasSameContent(oldItem, newItem)
    }

    fun hasSameContent(oldItem: IntegrationItem, newItem: IntegrationItem): Boolean {
        return oldItem == newItem
    }

    fun hasSameId(oldItem: IntegrationItem, newItem: IntegrationItem): Boolean {
        return oldItem.stableId == newItem.stableId
    }
}
