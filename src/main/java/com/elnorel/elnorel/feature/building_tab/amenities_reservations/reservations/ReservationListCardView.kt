/*
 * A card view that inflates its data-binding layout into itself and binds a reservation when one
 * is passed in. It then styles itself as a white card with the shared corner radius, full width
 * and 4 dp margins.
 */
package com.elnorel.elnorel.feature.building_tab.amenities_reservations.reservations

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import com.elnorel.elnorel.R
import app.databinding.ReservationListCardBinding
import com.elnorel.elnorel.model.domain.BmxReservation
import widgets.CustomListItem

/**
 * A reservation's card in the reservations list: the card of AmenityListCardView's kind, bound
 * to a [BmxReservation] through the reservation_list_card_view layout.
 */
class ReservationListCardView : CardView, CustomListItem {

    /**
     * Inflated with attachToParent true, so the layout's root becomes this card's child; the
     * property initializer runs before the constructor body, so the binding is ready there.
     */
    private val binding: ReservationListCardBinding = ReservationListCardBinding.inflate(
        LayoutInflater.from(context), this, true
    )
    override var dataSource: Any? = null

    /**
     * JvmOverloads generates the shorter constructors that Java callers and XML inflation use.
     */
    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        dataSource: Any? = null,
    ) : super(context, attrs, defStyleAttr) {
        // A non-null data source must be a BmxReservation or the cast throws; a null one leaves
        // the layout unbound.
        this.dataSource = dataSource
        dataSource?.let {
            binding.setReservation(it as BmxReservation)
        }
        setCardBackgroundColor(ResourcesCompat.getColor(resources, R.color.bg_white, context.theme))
        radius = resources.getDimension(R.dimen.card_corner_radius)
        val params = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        // 4 dp in pixels for this screen's density, truncated by toInt: 12 px at density 3.0.
        val margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4F, resources.displayMetrics).toInt()
        params.setMargins(margin, margin, margin, margin)
        layoutParams = params
    }

    /**
     * Hands the list the same binding that was created at construction.
     */
    override fun getBinding(): ReservationListCardBinding = binding
}
