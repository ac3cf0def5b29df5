/*
 * Shows one validation rule as text beside an icon. The text comes from android:text in the layout
 * XML, and assigning valid swaps the icon between a success check and an info check.
 */
package com.elnorel.elnorel.component.legacy.components.textview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import app.databinding.ValidationRuleTextViewBinding
import com.elnorel.elnorel.R
import com.fullstory.FS

class ValidationRuleTextView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {
    private val binding = ValidationRuleTextViewBinding.inflate(LayoutInflater.from(context))

    /**
     * Starts false without touching the icon, so the icon from the inflated layout shows until the
     * first assignment.
     */
    var valid: Boolean = false
        set(value) {
            field = value
            if (value) {
                FS.Resources_setImageResource(binding.icon, R.drawable.ic_check_success)
            } else {
                FS.Resources_setImageResource(binding.icon, R.drawable.ic_check_info)
            }
        }

    init {
        // Clears existing children so the inflated root is the only child.
        removeAllViews()
        addView(binding.root)

        context.obtainStyledAttributes(attrs, R.styleable.ValidationRuleTextView, 0, 0).run {
            try {
                binding.textView.text = getString(R.styleable.ValidationRuleTextView_android_text)
            } finally {
                recycle()
            }
        }
    }
}
