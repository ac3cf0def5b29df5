/*
 * A list row that inflates its payment record layout into itself, filling the parent's width. When
 * constructed with a data source, it binds that value as a BmxPaymentRecord; bindData adds nothing
 * to the CustomListItem default.
 */
package com.elnorel.elnorel.component.legacy.components.lists

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import app.databinding.PaymentRecordItemBinding
import com.elnorel.elnorel.model.domain.BmxPaymentRecord
import widgets.CustomListItem

class PaymentRecordItem(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    override var dataSource: Any? = null
) : ConstraintLayout(context, attrs, defStyleAttr), CustomListItem {

    private val binding = PaymentRecordItemBinding.inflate(LayoutInflater.from(context), this, true)

    override fun getBinding() = binding

    init {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        dataSource?.let {
            // The cast throws ClassCastException if dataSource is any other type.
            binding.setPayment(dataSource as BmxPaymentRecord)
        }
    }

    override fun bindData(data: Any) {
        super.bindData(data)
    }

}
