/*
 * Builds a contact card by inflating ContactCardBinding into this CardView and binding the contact
 * passed as dataSource, if there is one. It then styles the card with a white background, the card
 * corner radius and a 4dp margin on every side. Finally, it marks the icon and text views with
 * FS.mask so that they are masked in FullStory session capture.
 */
package com.elnorel.elnorel.component.legacy.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import app.bmx.BmxContact
import app.databinding.ContactCardBinding
import com.elnorel.elnorel.R
import com.fullstory.FS
import widgets.CustomListItem

/**
 * A [CardView] variant for contacts
 */
class BmxContactCardView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, dataSource: Any? = null
) : CardView(context, attrs, defStyleAttr), CustomListItem {

    override var dataSource: Any? = dataSource
    private val binding: ContactCardBinding

    override fun getBinding() = binding

    init {
        binding = ContactCardBinding.inflate(LayoutInflater.from(context), this, true)

        // A null dataSource leaves the binding without a contact. A non-null value of any type
        // other than BmxContact makes this cast throw during construction.
        this.dataSource?.let { binding.setContact(it as BmxContact) }

        setCardBackgroundColor(ResourcesCompat.getColor(resources, R.color.bg_white, context.theme))

        radius = resources.getDimension(R.dimen.card_corner_radius)
        // Converts 4dp to pixels at the screen density, so a density of 2.0 gives 8px. toInt
        // truncates any fraction.
        val margin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 4f, resources.displayMetrics
        ).toInt()

        val layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        layoutParams.setMargins(margin, margin, margin, margin)
        // Set here so that a parent that adds the card without its own params gets full width,
        // content height and the margins.
        this.layoutParams = layoutParams

        FS.mask(binding.iconView)
        FS.mask(binding.titleText)
        FS.mask(binding.subtitleText)
        FS.mask(binding.detailText)
    }
}
