/*
 * Card view that inflates its own layout as a child and pushes each property into that layout's
 * data-binding variables whenever the property is assigned.
 */
package com.elnorel.elnorel.component.legacy.components.cardview

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import com.google.android.material.card.MaterialCardView
import app.databinding.SubPageNavButtonBinding

class SubPageNavigationCardView(context: Context, attrs: AttributeSet) :
    MaterialCardView(context, attrs) {
    private val binding = SubPageNavButtonBinding.inflate(LayoutInflater.from(context), this, true)
    var navCardTitle: String = ""
        set(value) {
            field = value
            binding.setTitle(value)
        }
    var iconResourceId: Drawable? = null
        set(value) {
            field = value
            binding.setIcon(value)
        }
    var hasNotification: Boolean = false
        set(value) {
            field = value
            // hasNotification is forwarded to the binding's selected variable, not to the card's
            // own selected state.
            binding.setSelected(value)
        }
    var navCardSubtitle: String? = null
        set(value) {
            field = value
            binding.setSubtitle(value)
        }

    /**
     * Routes clicks to the inner cardView of the inflated layout instead of to this card itself,
     * so l receives the taps made on that view.
     */
    override fun setOnClickListener(l: View.OnClickListener?) {
        binding.cardView.setOnClickListener(l)
    }
}
