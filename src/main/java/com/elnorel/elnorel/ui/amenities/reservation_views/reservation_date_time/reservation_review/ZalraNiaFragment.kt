/*
 * Shows the review step of an amenity reservation and drives its submission through
 * ZalraNiaViewModel. onViewCreated takes the amenity space from the activity's intent and the date
 * and times from the arguments, hands them to setSelection, then wires listeners, LiveData
 * observers and the policies text before asking for policy PDFs. Submitting shows a loading
 * overlay that the status or error observer hides again. A status event opens the success sheet,
 * whose fragment result is handled here to go home, publish the reservation or finish the
 * activity; a published reservation starts the detail activity.
 */
package com.elnorel.elnorel.ui.amenities.reservation_views.reservation_date_time.reservation_review

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Annotation
import android.text.SpannableString
import android.text.Spanned
import android.text.SpannedString
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.elnorel.elnorel.R
import com.elnorel.elnorel.api.Building
import com.elnorel.elnorel.domain.model.BmxAmenitySpace
import com.elnorel.elnorel.domain.model.BmxImageSet
import com.elnorel.elnorel.domain.model.BmxPolicyPdf
import com.elnorel.elnorel.domain.model.BmxReservation
import com.elnorel.elnorel.legacy.activities.TabActivity
import com.elnorel.elnorel.ui.amenities.reservation_view_models.ZalraNiaViewModel
import com.elnorel.elnorel.ui.amenities.reservation_views.reservation_detail_page.ReservationDetailRootActivity
import com.elnorel.elnorel.utils.Event
import com.elnorel.elnorel.utils.ScreenTracker
import com.elnorel.elnorel.utils.ShareHelper
import com.elnorel.elnorel.ui.amenities.reservation_views.reservation_date_time.reservation_review.FragmentZalraNiaBinding
import java.util.Date
import textlinks.LinkTouchMovementMethod
import textlinks.TouchableSpan

class ZalraNiaFragment : Fragment() {

    /**
     * Assigned by the injector in onAttach; it must be set before viewModel is first read, which
     * the lazy delegate defers until onViewCreated.
     */
    lateinit var factory: ZalraNiaViewModel.ViewModelFactory

    private val viewModel by lazy {
        ViewModelProvider(this, factory)[ZalraNiaViewModel::class.java]
    }

    /**
     * Non-null only between onCreateView and onDestroyView; every !! below assumes a call inside
     * that window.
     */
    private var binding: FragmentZalraNiaBinding? = null

    /**
     * Latest list passed to bindRules, read when the policies link is tapped; null until
     * policyPdfs has emitted.
     */
    private var policies: List<BmxPolicyPdf>? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)

        DaggerZalraNiaComponent.builder()
            .build()
            .inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = FragmentZalraNiaBinding.inflate(layoutInflater, container, false).apply {
        // Lets data-binding expressions in the layout observe LiveData against the view's
        // lifecycle rather than the fragment's.
        lifecycleOwner = viewLifecycleOwner
        binding = this
    }.root

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // Hard cast: a missing extra or a value of another type throws here instead of giving
        // null.
        val amenitySpace = requireActivity().intent?.extras?.get("amenity_space") as BmxAmenitySpace
        bindAmenitySpace(amenitySpace)

        // Also a hard cast, so the date argument is required; times below may be absent and is
        // passed on as null.
        val date = arguments?.get("date") as Date
        @Suppress("UNCHECKED_CAST")
        val times = arguments?.get("times") as List<Nothing>?

        viewModel.setSelection(amenitySpace, date, times)

        // setSelection runs before the observers attach; LiveData hands its current value to a new
        // observer, so anything already set still reaches the views.
        initListeners()
        observeViewModel()
        setupPolicies()

        viewModel.loadPolicyPdfs()

        ScreenTracker.trackScreen(this, "Reserve Amenity - Review")
    }

    private fun initListeners() {
        // Uses the same request and bundle keys as ReservationSuccessFragment. GO_DETAILS does not
        // navigate directly: publishReservation is expected to update the reservation LiveData,
        // whose observer opens the detail screen.
        setFragmentResultListener("reservation_success_request_key") { _, result ->
            when (result["reservation_result_param"] as ReservationSuccessFragment.ResultState) {
                ReservationSuccessFragment.ResultState.GO_HOME -> goHome()
                ReservationSuccessFragment.ResultState.GO_DETAILS -> viewModel.publishReservation()
                ReservationSuccessFragment.ResultState.CLOSE -> onClose()
            }
        }

        binding!!.also{
            it.backButton.setOnClickListener { navigateBack(it) }
            it.shareButton.setOnClickListener { shareReview(it) }
            it.dateEditButton.setOnClickListener { popToSelectDate(it) }
            it.timeEditButton.setOnClickListener { popToSelectTime(it) }
            // Passes the binding captured at registration, so submitReservation works on the
            // binding this listener belongs to.
            it.submitButton.setOnClickListener{ v -> submitReservation(it, v) }
        }
    }

    /**
     * All observers are scoped to viewLifecycleOwner, so callbacks stop after onDestroyView and
     * their binding!! calls happen while the binding is set.
     */
    private fun observeViewModel() {
        viewModel.dateText.observe(viewLifecycleOwner, ::showTitle)
        viewModel.timeRangeText.observe(viewLifecycleOwner, ::showSubtitle)
        viewModel.rate.observe(viewLifecycleOwner, ::bindRate)
        viewModel.duration.observe(viewLifecycleOwner, ::bindDuration)
        viewModel.price.observe(viewLifecycleOwner, ::bindTotal)
        viewModel.policyPdfs.observe(viewLifecycleOwner, ::bindRules)
        viewModel.feeStrategy.observe(viewLifecycleOwner, ::applyFeeStrategy)
        // A null reservation is ignored in openReservationDetail, so only a non-null value leaves
        // this screen.
        viewModel.reservation.observe(viewLifecycleOwner, ::openReservationDetail)
        viewModel.status.observe(viewLifecycleOwner, ::showSuccess)
        viewModel.errorMessage.observe(viewLifecycleOwner, ::showError)
    }

    private fun bindAmenitySpace(amenitySpace: BmxAmenitySpace) {
        binding!!.also {
            it.reservationTitleText.text = amenitySpace.name
            Glide.with(it.amenityImage)
                .load(amenitySpace.imageSet.getUrl(BmxImageSet.ImageSize.SMALL))
                .V(ContextCompat.getDrawable(requireContext(), R.drawable.amenity_fallback))
                .apply(
                    RequestOptions()
                        .g0(
                            RoundedCorners(
                                resources.getDimension(R.dimen.card_corner_radius)
                                    .toInt()
                            )
                        )
                )
                .into(it.amenityImage)
        }
    }

    private fun setupPolicies() {
        val policiesStringRes = R.string.reservation_review_request_policies
        // The resource carries Annotation spans; the text is copied into a SpannableString so
        // clickable spans can be added, while positions are read from the original, which has the
        // same text and offsets.
        val policiesString: SpannedString = getText(policiesStringRes) as SpannedString
        val spannable = SpannableString(policiesString)
        val annotations = policiesString.getSpans(0, policiesString.length, Annotation::class.java)

        annotations
            .filter { it.key == "link" }
            .forEach { annotation ->
                if (annotation.key != "link") return@forEach
                // Only the rules_and_regulations value becomes a link; other link annotations stay
                // plain text.
                when (annotation.value) {
                    "rules_and_regulations" -> applyPolicyLink(
                        policiesString,
                        spannable,
                        annotation
                    )
                }
            }

        binding!!.policiesText.apply {
            text = spannable
            movementMethod = LinkTouchMovementMethod()
            // Removes the colored highlight the TextView would otherwise draw over a pressed span.
            highlightColor = Color.TRANSPARENT
        }
    }

    private fun applyPolicyLink(
        spanned: SpannedString,
        spannable: SpannableString,
        annotation: Annotation,
    ) {
        val foregroundColor = requireContext().getColor(R.color.review_policies_link_color)
        val backgroundColor = requireContext().getColor(R.color.white)
        // Reads the policies field at click time, not at setup, so it sends whatever bindRules
        // stored last, which may still be null.
        val clickableSpan = object : TouchableSpan(foregroundColor, backgroundColor) {
            override fun onClick(widget: View) {
                val params = bundleOf("policies" to policies)
                findNavController().navigate(
                    R.id.reservationPoliciesFragment,
                    params,
                )
            }
        }
        spannable.setSpan(
            clickableSpan,
            spanned.getSpanStart(annotation),
            spanned.getSpanEnd(annotation),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
        )
    }

    private fun navigateBack(view: View) {
        findNavController().popBackStack()
    }

    private fun popToSelectDate(view: View) {
        // With inclusive false the date screen stays on the back stack and only the screens above
        // it, including this review, are removed; popToSelectTime does the same for the time
        // screen.
        findNavController().popBackStack(
            R.id.reservationSelectDateFragment,
            false
        )
    }

    private fun popToSelectTime(view: View) {
        findNavController().popBackStack(
            R.id.reservationSelectTimeFragment,
            false
        )
    }

    private fun submitReservation(binding: FragmentZalraNiaBinding, view: View) {
        // The overlay stays visible until status or errorMessage emits; showSuccess and showError
        // each hide it first, even when the event was already handled.
        binding.loadingOverlay.visibility = VISIBLE
        viewModel.submitSelectedTime()
    }

    private fun shareReview(view: View) {
        ShareHelper.share(requireActivity())
    }

    private fun goHome() {
        // Finishing afterwards means back does not return to the review once the home tab is
        // started.
        TabActivity.startWithHomeTab(activity)
        activity?.finish()
    }

    private fun onClose() {
        activity?.finish()
    }

    private fun showTitle(title: String?) {
        binding!!.titleText.text = title
    }

    private fun showSubtitle(subtitle: String?) {
        binding!!.subtitleText.text = subtitle
    }

    private fun openReservationDetail(reservation: BmxReservation?) {
        if (reservation == null) {
            return
        }
        ReservationDetailRootActivity.start(
            requireContext(),
            reservation,
            showDismissButton = true,
        )
        // Finishes this activity so back from the detail screen does not return to the review.
        activity?.finish()
    }

    private fun showSuccess(state: Event) {
        binding!!.loadingOverlay.visibility = GONE
        // Taken once, so a view rebuilt later does not open the success screen again.
        val status = state.getContentIfNotHandled() ?: return
        // The amenity space is read again from the intent rather than kept from onViewCreated; its
        // requestMessage is passed as the success sheet's message argument.
        val space = requireActivity().intent?.extras?.get("amenity_space") as BmxAmenitySpace
        val message = space.requestMessage
        val params = bundleOf(
            "status_param" to status,
            "message_param" to message,
            "reservation_title_param" to binding!!.reservationTitleText.text,
        )
        findNavController().navigate(
            R.id.reservationSuccessFragment,
            params,
        )
    }

    private fun showError(state: Event) {
        binding!!.loadingOverlay.visibility = GONE
        // Taken once, so a view rebuilt later does not open the error screen again.
        val error = state.getContentIfNotHandled() ?: return
        val params = bundleOf(
            "error_param" to error,
        )
        findNavController().navigate(
            R.id.reservationErrorFragment,
            params,
        )
    }

    /**
     * PER_HOUR formats the hourly rate; any other rate type formats a per-day rate and hides the
     * duration row. For example, Pair(12.5f, PER_HOUR) fills the per-hour string with 12.5, and a
     * null rate is formatted as null.
     */
    private fun bindRate(rate: Pair<Float?, BmxAmenitySpace.RateType>) {
        if (rate.second == BmxAmenitySpace.RateType.PER_HOUR) {
            binding!!.rateText.text = getString(R.string.reservation_review_rate_per_hour, rate.first)
        } else {
            binding!!.rateText.text = getString(R.string.reservation_review_rate_per_day, rate.first)
            binding!!.durationDivider.visibility = GONE
            binding!!.durationText.visibility = GONE
        }
    }

    /**
     * first is used as hours and second as minutes: (0, 45) picks the minutes string with 45, (2,
     * 0) the hours string with 2, and (1, 30) the combined string with 1 and 30; (0, 0) meets the
     * first branch and shows 0 minutes.
     */
    private fun bindDuration(duration: Pair<Int, Int>) {
        binding!!.durationText.text = when {
            duration.first == 0 -> getString(R.string.reservation_review_minutes, duration.second)
            duration.second == 0 -> getString(R.string.reservation_review_hours, duration.first)
            else -> getString(
                R.string.reservation_review_hours_and_minutes,
                duration.first,
                duration.second,
            )
        }
    }

    private fun bindTotal(total: Float?) {
        binding!!.totalText.text = getString(R.string.reservation_review_total, total)
    }

    /**
     * Stores the list for the policies link and shows the rules section only for a non-empty list;
     * null and empty both hide it.
     */
    private fun bindRules(policies: List<BmxPolicyPdf>?) {
        this.policies = policies
        binding!!.rulesAndRegulationsLayout.visibility = if (policies?.isNotEmpty() == true) VISIBLE else GONE
    }

    /**
     * Only HIDE_FEES changes visibility, hiding the fee label, rate, fee value, total and divider;
     * other strategies leave these views as they are, and nothing here makes them visible again.
     */
    private fun applyFeeStrategy(strategy: Building.AmenitySpaceReservationFeeStrategy) {
        when (strategy) {
            Building.AmenitySpaceReservationFeeStrategy.HIDE_FEES -> {
                binding!!.feeLabel.visibility = GONE
                binding!!.rateText.visibility = GONE
                binding!!.feeValueText.visibility = GONE
                binding!!.totalText.visibility = GONE
                binding!!.feesDivider.visibility = GONE
            }
            else -> Unit
        }
    }

    companion object
}
