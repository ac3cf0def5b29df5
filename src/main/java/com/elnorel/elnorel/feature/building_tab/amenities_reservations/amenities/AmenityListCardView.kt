/*
 * A list card that inflates its binding into itself and binds an AmenitySpacePreview when one is
 * given at construction. It styles itself as a white rounded card at full width with 4dp margins,
 * and exposes the binding through CustomListItem.
 */
package com.elnorel.elnorel.feature.building_tab.amenities_reservations.amenities

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import com.elnorel.elnorel.R
import app.databinding.AmenityListCardBinding
import app.bmx.AmenitySpacePreview
import widgets.CustomListItem

class AmenityListCardView : CardView, CustomListItem {

    /**
     * Property initializers run after the super call but before the constructor body, so the
     * binding exists when data is bound below.
     */
    private val binding: AmenityListCardBinding = AmenityListCardBinding.inflate(
        LayoutInflater.from(context), this, true
    )
    override var dataSource: Any? = null

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        dataSource: Any? = null,
    ) : super(context, attrs, defStyleAttr) {
        this.dataSource = dataSource
        dataSource?.let {
            // The cast throws ClassCastException if dataSource is not an AmenitySpacePreview.
            binding.setAmenity(it as AmenitySpacePreview)
        }
        setCardBackgroundColor(ResourcesCompat.getColor(resources, R.color.bg_white, context.theme))
        radius = resources.getDimension(R.dimen.card_corner_radius)
        val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        // Converts 4dp to pixels using the screen density, e.g. 4dp at density 2.0 gives 8px;
        // toInt truncates any fraction.
        val margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4F, resources.displayMetrics).toInt()
        params.setMargins(margin, margin, margin, margin)
        layoutParams = params
    }

    override fun getBinding(): AmenityListCardBinding = binding
}
