/*
 * Shows one amenity space passed in the launching intent and lets the user start a reservation for
 * it. onCreate reads the amenity extra and inflates the data-bound layout. It then adds a button
 * for each policy PDF, formats the cost, fills the bulleted detail lines, and hides the booking
 * views when the amenity is not reservable. The companion start method writes the amenity under
 * the same extra key that onCreate reads, so it is the way to launch this screen. Durations and
 * cent amounts on the amenity are converted before they are put into string resources.
 */
package com.elnorel.elnorel.ui.building_tab.amenities_reservations.amenities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.icu.text.NumberFormat
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.BulletSpan
import android.view.Gravity
import android.view.View
import android.widget.Button
import com.elnorel.elnorel.R
import com.elnorel.elnorel.domain.model.BmxAmenitySpace
import com.elnorel.elnorel.domain.model.BmxPolicyPdf
import com.elnorel.elnorel.domain.model.AmenitySpaceMapper
import com.elnorel.elnorel.ui.amenities.reservation_views.reservation_date_time.ReservationDateAndTimeActivity
import com.elnorel.elnorel.utils.AnalyticsTracker2
import com.elnorel.elnorel.utils.toDays
import com.elnorel.elnorel.utils.toHours
import com.elnorel.elnorel.utils.toMinutes
import databinding.AmenityDetailBinding
import java.util.Locale

class AmenityDetailPageActivity : Activity() {

    /**
     * Set from the intent in onCreate; because it is lateinit, any method that reads it before
     * then throws.
     */
    private lateinit var dataSource: BmxAmenitySpace

    private var _binding: AmenityDetailBinding? = null
    /**
     * Non-null accessor that is valid only after onCreate assigns _binding and before onDestroy
     * clears it.
     */
    private val binding get() = _binding!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! makes onCreate throw when the extra is absent, so callers should launch through
        // start, which writes this key.
        dataSource = intent.extras?.getParcelable<BmxAmenitySpace>(EXTRA_AMENITY)!!
        val amenities = dataSource.timeRestrictions

        val binding = AmenityDetailBinding.inflate(layoutInflater)
        binding.setAmenity(dataSource)
        // Time restrictions are mapped only when present; a null list passes null to the layout.
        binding.setTimeRestrictions(amenities?.let { AmenitySpaceMapper.mapTimeRestrictions(it) })
        // Assigned before the helper calls below, because they all reach the views through the
        // binding getter.
        _binding = binding

        addPolicyButtons()
        showCost()
        populateDetails()
        binding.toolbar.setNavigationOnClickListener(::onToolbarBack)
        binding.reserveButton.setOnClickListener(::openReservation)

        // Only reservable amenities show the booking details
        val bookable = binding.amenity!!
        if (bookable.isReservable) {
            populateDetails()
        } else {
            // Non-reservable amenities lose the headers, the cost, guest, duration and lead-time
            // lines, and the availability and rules sections.
            hideOptionalViews()
        }
        binding.toolbar.setNavigationOnClickListener(::onCloseClicked)

        setContentView(binding.root)
        AnalyticsTracker2.trackActivityScreen(this, "Amenity Details")
    }

    private fun hideOptionalViews() {
        binding.reservationInfoHeader.visibility = View.GONE
        binding.detailsHeader.visibility = View.GONE
        binding.costText.visibility = View.GONE
        binding.maxGuestsText.visibility = View.GONE
        binding.maxDurationText.visibility = View.GONE
        binding.minLeadTimeText.visibility = View.GONE
        binding.maxLeadTimeText.visibility = View.GONE
        binding.availabilityHeader.visibility = View.GONE
        binding.availabilityInfoText.visibility = View.GONE
        binding.rulesHeader.visibility = View.GONE
    }

    private fun onToolbarBack(view: View) {
        onBackPressed()
    }

    private fun openReservation(view: View) {
        ReservationDateAndTimeActivity.start(this, dataSource)
    }

    private fun onCloseClicked(view: View) {
        onBackPressed()
    }

    private fun addPolicyButtons() {
        dataSource.policyPdfs?.forEach {
            addPolicyButton(it)
        }
    }

    /**
     * Each policy becomes a text-only button labelled with the PDF name, appended to
     * policyContainer in list order; a tap opens that PDF's URL.
     */
    private fun addPolicyButton(pdf: BmxPolicyPdf) = binding.policyContainer.addView(Button(
        this,
        null,
        0,
        R.style.TextOnlyButton_WithRipple
    ).apply {
        setGravity(Gravity.START or Gravity.CENTER_VERTICAL)
        text = pdf.name
        setOnClickListener { openPolicy(pdf, it) }
    })

    private fun openPolicy(file: BmxPolicyPdf, view: View) {
        openUrl(file.url)

        AnalyticsTracker2.logEvent(
            "amenity_policy_open_action",
            "AmenitiesListFragment",
            file.name
        )
    }

    private fun openUrl(url: String) {
        // ACTION_VIEW lets the system choose the app for the URL; if no installed app can handle
        // it, startActivity throws ActivityNotFoundException.
        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        startActivity(browserIntent)
    }

    private fun populateDetails() {
        // Lead-time lines are made visible only for positive values; otherwise they keep the
        // visibility set in the layout.
        if (dataSource.minLeadTime > 0) {
            binding.minLeadTimeText.visibility = View.VISIBLE
            val timeString = resources.getString(
                R.string.amenity_details_min_lead_time, dataSource.minLeadTime.toDays()
            )
            binding.minLeadTimeText.text = makeBulletText(timeString)
        }

        if (dataSource.maxLeadTime > 0) {
            binding.maxLeadTimeText.visibility = View.VISIBLE
            val timeString = resources.getString(
                R.string.amenity_details_max_lead_time, dataSource.maxLeadTime.toDays()
            )
            binding.maxLeadTimeText.text = makeBulletText(timeString)
        }

        // The occupancy both selects the plural form and fills the placeholder, so for example 1
        // and 5 can use different wording.
        binding.maxGuestsText.text = makeBulletText(
            resources.getQuantityString(
                R.plurals.amenity_page_max_guests,
                dataSource.maxOccupancy,
                dataSource.maxOccupancy
            )
        )

        val maxDurationString: String
        // Zero means no maximum. From 7200000 ms up, hours are shown: for example, 9000000 goes
        // through toHours and then toInt. Smaller values such as 5400000 (90 minutes) take the
        // minutes branch.
        if (dataSource.maxDuration == 0L) {
            maxDurationString = resources.getString(R.string.amenity_page_no_max_time)
        } else if (dataSource.maxDuration >= 7200000L) {
            // two hours or longer are shown in hours
            val hours = dataSource.maxDuration.toHours().toInt()
            maxDurationString =
                resources.getQuantityString(R.plurals.amenity_page_max_hours, hours, hours)
        } else {
            maxDurationString = resources.getString(
                R.string.amenity_page_max_minutes, dataSource.maxDuration.toMinutes()
            )
        }
        binding.maxDurationText.text = makeBulletText(maxDurationString)

        // Manual approval picks the manual-availability text; otherwise the automatic one is
        // shown.
        binding.availabilityInfoText.text = if (dataSource.manualApproval) {
            resources.getString(R.string.amenity_page_availability_manual_info)
        } else {
            resources.getString(R.string.amenity_page_availability_auto_info)
        }
    }

    private fun showCost() {
        val currencyInstance = NumberFormat.getCurrencyInstance(Locale.getDefault())
        // For example, 2550 cents becomes 25.5, which the default locale's currency format renders
        // with its own symbol and decimals.
        val amount = dataSource.feeCents / 100.0
        val currencyString = currencyInstance.format(amount)

        // Only PER_HOUR uses the hourly string; every other rate type is shown as a per-day cost.
        val resourceString = when (dataSource.rateType) {
            BmxAmenitySpace.RateType.PER_HOUR -> R.string.amenity_page_cost_per_hour
            else -> R.string.amenity_page_cost_per_day
        }
        binding.costText.text = resources.getString(resourceString, currencyString)
    }

    private fun makeBulletText(string: String): SpannableString {
        val text = SpannableString(string)
        // A bullet with a 16-pixel gap, coloured with reservation_text as resolved against the
        // activity theme.
        text.setSpan(
            BulletSpan(
                16,
                resources.getColor(R.color.reservation_text, theme)
            ), 0, text.lastIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )

        return text
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dropping the binding releases the view tree once the activity is destroyed.
        _binding = null
    }

    companion object {

        private const val EXTRA_AMENITY = "amenity_space_object"

        fun start(context: Context?, amenity: BmxAmenitySpace) {
            // A null context makes the launch a silent no-op.
            if (context == null) {
                return
            }
            val intent = Intent(context, AmenityDetailPageActivity::class.java)
            // The amenity travels as a Parcelable extra, which onCreate reads back with
            // getParcelable.
            intent.putExtra(EXTRA_AMENITY, amenity)
            context.startActivity(intent)
        }
    }

}
