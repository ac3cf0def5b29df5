/*
 * Shows a `BmxDoorRelease` as a card item in lists. A door release passed in as `dataSource` at
 * construction is bound once in `init`. `init` also applies a white background, corner radius,
 * full width and 4dp margins, and masks the icon, status and time views from FullStory recordings.
 */
package com.elnorel.elnorel.feature.amenities.reservation_views.reservation_guests_and_activity

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import app.databinding.GuestActivityCardViewBinding
import com.elnorel.elnorel.R
import com.elnorel.elnorel.model.domain.BmxDoorRelease
import com.fullstory.FS
import widgets.CustomListItem

/**
 * A card view widget for display inside of lists, showing a [BmxDoorRelease].
 */
class GuestActivityCardView
@JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    override var dataSource: Any? = null
) : CardView(context, attrs, defStyleAttr), CustomListItem {
    // The layout is inflated with this card as its attached parent, so the inflated views become
    // children of the card.
    private val binding: GuestActivityCardViewBinding =
        GuestActivityCardViewBinding.inflate(LayoutInflater.from(context), this, true)

    override fun getBinding(): GuestActivityCardViewBinding = binding

    // This only defers to the `CustomListItem` implementation and does not set the door release on
    // the binding itself.
    override fun bindData(data: Any) {
        super.bindData(data)
    }

    init {
        dataSource?.let {
            // The cast throws `ClassCastException` when `dataSource` is non-null but is not a
            // `BmxDoorRelease`.
            binding.setDoorRelease(dataSource as BmxDoorRelease)
        }

        setCardBackgroundColor(ResourcesCompat.getColor(resources, R.color.bg_white, context.theme))
        radius = resources.getDimension(R.dimen.card_corner_radius)

        val layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // This converts 4dp to pixels. For example, at density 2.0 it gives 8.0, which `toInt`
        // truncates to 8.
        val sidePad = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            4f,
            resources.displayMetrics
        ).toInt()

        layoutParams.setMargins(sidePad, sidePad, sidePad, sidePad)
        // A parent that adds this card with its own layout params replaces these, margins
        // included.
        this.layoutParams = layoutParams


        // Hide these views from FullStory recordings

        FS.mask(binding.iconImage)
        FS.mask(binding.statusText)
        FS.mask(binding.timeText)

    }

}
