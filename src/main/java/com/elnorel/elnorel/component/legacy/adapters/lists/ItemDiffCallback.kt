/*
 * Compares list items for DiffUtil using equals for both checks, so an item that stops being equal
 * is treated as removed and replaced rather than updated.
 */
package com.elnorel.elnorel.component.legacy.adapters.lists

import androidx.recyclerview.widget.DiffUtil
import widgets.AccessSchedule2

internal class ItemDiffCallback<T : AccessSchedule2> : DiffUtil.ItemCallback<T>() {

    override fun areItemsTheSame(oldItem: T, newItem: T): Boolean {
        return oldItem == newItem
    }

    override fun areContentsTheSame(oldItem: T, newItem: T): Boolean {
        return oldItem == newItem
    }
}
