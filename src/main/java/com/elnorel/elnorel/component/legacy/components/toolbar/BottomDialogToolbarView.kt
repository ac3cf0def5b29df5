/*
 * A header for bottom dialogs showing a title, an optional divider and a tinted close icon, all
 * configured from XML attributes when the view is created. A click on the icon is forwarded to the
 * onCloseClicked listener, if one is set.
 */
package com.elnorel.elnorel.component.legacy.components.toolbar

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import app.databinding.ViewBottomDialogToolbarBinding
import com.elnorel.elnorel.R

class BottomDialogToolbarView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    private val binding = ViewBottomDialogToolbarBinding.inflate(LayoutInflater.from(context))
    var onCloseClicked: OnCloseClickedListener? = null

    interface OnCloseClickedListener {
        fun onClose()
    }

    init {
        removeAllViews()
        addView(binding.root)

        val s = context.obtainStyledAttributes(attrs, R.styleable.BottomDialogToolbarView, 0, 0)
        try {
            binding.titleView.text = s.getString(R.styleable.BottomDialogToolbarView_title)
            // showDivider defaults to true, so the divider is hidden only when the attribute is
            // explicitly false.
            binding.divider.visibility = if (s.getBoolean(R.styleable.BottomDialogToolbarView_showDivider, true)) VISIBLE else GONE

            // Tint defaults to black; SRC_IN keeps the icon's shape and replaces its colour.
            val color = s.getColor(R.styleable.BottomDialogToolbarView_iconsColor, Color.BLACK)
            binding.icon.setColorFilter(color, PorterDuff.Mode.SRC_IN)

        } finally {
            s.recycle()
        }

        // Clicks do nothing until onCloseClicked is assigned.
        binding.icon.setOnClickListener(this::handleCloseClick)
    }

    private fun handleCloseClick(view: View) {
        this.onCloseClicked?.onClose()
    }
}
