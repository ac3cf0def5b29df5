/*
 * Row that shows a validation rule's text from XML, with an icon that switches between a success
 * check and an info check as valid changes.
 */
package com.elnorel.elnorel.ui.common.components.textview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.elnorel.elnorel.R
import databinding.ValidationRuleBinding

class ValidationRuleTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet
) : LinearLayout(context, attrs) {

    /**
     * The icon is only set on assignment, so until then it shows whatever the layout defines.
     */
    var valid: Boolean = false
        set(value) {
            field = value
            if (value) {
                binding.icon.setImageResource(R.drawable.ic_check_success)
            } else {
                binding.icon.setImageResource(R.drawable.ic_check_info)
            }
        }

    private val binding = ValidationRuleBinding.inflate(LayoutInflater.from(context))

    init {
        removeAllViews()
        addView(binding.root)

        // Index 0 is the first attribute of the styleable; recycle runs in finally, so the array
        // is released even if reading fails.
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.ValidationRuleTextView, 0, 0)
        try {
            binding.text.text = attributes.getString(0)
        } finally {
            attributes.recycle()
        }
    }
}
