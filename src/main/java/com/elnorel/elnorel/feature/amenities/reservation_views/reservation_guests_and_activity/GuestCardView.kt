/*
 * Renders one guest in the list as a white, rounded card with equal margins, bound to a
 * KeyViewData. The item is bound in init only when dataSource is passed to the constructor. Taps
 * on the avatar pass the bound guest's key to the callback stored in the item, and the name and
 * subtitle views are masked for FullStory recording.
 */
package com.elnorel.elnorel.feature.amenities.reservation_views.reservation_guests_and_activity

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import app.databinding.GuestCardViewBinding
import com.elnorel.elnorel.R
import com.fullstory.FS
import keyview.KeyViewData
import widgets.CustomListItem

class GuestCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    override var dataSource: Any? = null
) : CardView(context, attrs, defStyleAttr), CustomListItem {
    private val binding: GuestCardViewBinding = GuestCardViewBinding.inflate(LayoutInflater.from(context), this, true)
    override fun getBinding(): GuestCardViewBinding = binding
    private fun notifyKeySelected(card: GuestCardView, cardBinding: GuestCardViewBinding, view: View?) {
        // Returns quietly when the item has no callback; the callback comes from dataSource, but
        // the key passed to it comes from the bound guest.
        val value = (card.dataSource as KeyViewData).onClickCallback ?: return
        cardBinding.guest?.key?.let { value.invoke(it) }
    }

    init {

        if (dataSource != null) binding.setGuest(dataSource as KeyViewData)
        setCardBackgroundColor(
            ResourcesCompat.getColor(resources, R.color.bg_white, context.theme)
        )
        radius = resources.getDimension(R.dimen.card_corner_radius)
        val margin =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, resources.displayMetrics).toInt()
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT
        )
        params.setMargins(margin, margin, margin, margin)
        // Replaces any layout params given by the parent with match-width, wrap-height and the
        // margins above.
        layoutParams = params
        binding.avatarImage.setOnClickListener { view ->
            notifyKeySelected(
                this@GuestCardView,
                binding,
                view
            )
        }

        // Mask out PII.
        FS.mask(binding.nameText)
        FS.mask(binding.subtitleText)
    }
}
