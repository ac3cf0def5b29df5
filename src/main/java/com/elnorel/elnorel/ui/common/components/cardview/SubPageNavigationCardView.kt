/*
 * Navigation card whose title, subtitle, notification flag and icon are each stored in a property
 * and pushed into the data-bound layout on every assignment, with clicks forwarded to the inner
 * card.
 */
package com.elnorel.elnorel.ui.common.components.cardview

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.google.android.material.card.MaterialCardView
import databinding.SubPageNavigationCardBinding

class SubPageNavigationCardView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet
) : MaterialCardView(context, attrs) {

    /**
     * Inflated straight into this card, so the layout's views become its children.
     */
    private val binding = SubPageNavigationCardBinding.inflate(LayoutInflater.from(context), this, true)

    var navCardTitle: String = ""
        set(value) {
            field = value
            binding.title = value
        }
    var navCardSubtitle: String? = null
        set(value) {
            field = value
            binding.subtitle = value
        }
    var hasNotification: Boolean = false
        set(value) {
            field = value
            binding.showNotification(value)
        }
    var iconResourceId: Drawable? = null
        set(value) {
            field = value
            binding.icon = value
        }

    override fun setOnClickListener(listener: View.OnClickListener?) {
        // Forwarded to the inner card view, so the listener fires for taps that the inner card
        // handles rather than this outer view.
        binding.card.setOnClickListener(listener)
    }
}
