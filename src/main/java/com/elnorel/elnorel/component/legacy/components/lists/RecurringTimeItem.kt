/*
 * A list row that inflates its recurring access time layout into itself. When constructed with a
 * data source, it binds that value as a RecurringAccessTime; bindData adds nothing to the
 * CustomListItem default.
 */
package com.elnorel.elnorel.component.legacy.components.lists

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import app.databinding.RecurringTimeItemBinding
import app.schedule.RecurringAccessTime
import widgets.CustomListItem

class RecurringTimeItem(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        override var dataSource: Any? = null
) : ConstraintLayout(context, attrs, defStyleAttr), CustomListItem {
    private val binding = RecurringTimeItemBinding.inflate(LayoutInflater.from(context), this, true)

    override fun getBinding() = binding

    init {
        dataSource?.let {
            // The cast throws ClassCastException if dataSource is any other type.
            binding.setRecurringTime(dataSource as RecurringAccessTime)
        }

        // Fills the parent's width and wraps its content's height.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
    }

    override fun bindData(data: Any) {
        super.bindData(data)
    }
}
