/*
 * A LinearLayout that hosts the inflated toolbar layout, reads the title, divider visibility and
 * close-icon colour from XML attributes during construction, and forwards close-button taps to an
 * optional listener that the owner assigns afterwards.
 */
package com.elnorel.elnorel.ui.common.components.toolbar

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.core.view.isVisible
import databinding.BottomDialogToolbarBinding
import resources.Styleables

@SuppressLint("ViewConstructor")
class BottomDialogToolbarView(context: Context, attrs: AttributeSet) :
    LinearLayout(context, attrs) {

    /**
     * Inflated without a parent, so the init block has to attach its root to this layout itself.
     */
    private val binding = BottomDialogToolbarBinding.inflate(LayoutInflater.from(context))
    /**
     * Nullable: a tap before a listener is set, or after it is cleared, does nothing.
     */
    var onCloseClicked: OnCloseClickedListener? = null

    init {
        // Clears any existing children so the inflated root is the only child at this point.
        removeAllViews()
        addView(binding.root)
        val typedArray = context.obtainStyledAttributes(
            attrs,
            Styleables.BottomDialogToolbarView,
            0, 0
        )
        // Indices into the styleable: 2 = title, 1 = divider visibility, 0 = close icon color
        try {
            binding.title.text = typedArray.getString(2)
            // Defaults to true, so the divider shows unless the attribute turns it off.
            binding.divider.isVisible = typedArray.getBoolean(
                1,
                true
            )
            val color = typedArray.getColor(
                0,
                Color.BLACK
            )
            // SRC_IN recolours only the icon's opaque pixels and keeps its shape.
            binding.closeButton.setColorFilter(
                color,
                PorterDuff.Mode.SRC_IN
            )
        } finally {
            // In finally, so the typed array is released even if reading an attribute throws.
            typedArray.recycle()
        }
        binding.closeButton.setOnClickListener { onClose() }
    }

    private fun onClose() {
        onCloseClicked?.onClose()
    }

    interface OnCloseClickedListener {
        fun onClose()
    }
}
