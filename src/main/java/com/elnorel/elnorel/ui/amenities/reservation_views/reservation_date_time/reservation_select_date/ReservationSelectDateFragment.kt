/*
 * Shows an amenity's reservable days month by month and leads on to time selection and to the
 * duration bottom sheet. The amenity comes from the hosting activity's intent extra
 * "amenity_space"; the amenity and its maximum reservation duration are passed to the view model's
 * loads. Clicks and adapter callbacks go to ReservationSelectDateViewModel, and the fragment
 * reacts only through the LiveData it observes. Day lists fill the adapter and end the loading
 * state, day and time events trigger navigation, and fetch errors show a snackbar. A chosen
 * duration comes back from ReservationDurationFragment as a fragment result and is passed to the
 * view model.
 */
package com.elnorel.elnorel.ui.amenities.reservation_views.reservation_date_time.reservation_select_date

import adapters.ReservationDaysAdapter
import widgets.SpacingItemDecoration
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.elnorel.elnorel.R
import com.elnorel.elnorel.domain.model.BmxAmenitySpace
import com.elnorel.elnorel.ui.amenities.reservation_view_models.ReservationSelectDateViewModel
import com.elnorel.elnorel.ui.amenities.reservation_views.reservation_date_time.reservation_select_date.view_data.ReservationDuration
import com.elnorel.elnorel.utils.NavigationHelper
import com.elnorel.elnorel.utils.trackScreenView
import com.google.android.material.snackbar.Snackbar
import databinding.ReservationSelectDateBinding
import javax.inject.Inject

class ReservationSelectDateFragment : Fragment() {
    private var binding: ReservationSelectDateBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; any other access throws.
     */
    private val requireBinding get() = binding!!
    @Inject lateinit var factory: ReservationSelectDateViewModel.Factory
    /**
     * Lazy, because factory is only injected in onAttach; the first use happens in the observers
     * and listeners set up from onViewCreated.
     */
    private val viewModel: ReservationSelectDateViewModel by lazy {
        ViewModelProvider(this, factory).get(ReservationSelectDateViewModel::class.java)
    }
    private lateinit var reservationDaysAdapter: ReservationDaysAdapter
    /**
     * Held so that a relayout can replace the running animation and onDestroyView can stop it; it
     * repeats forever otherwise.
     */
    private var loadingAnimator: ValueAnimator? = null

    companion object {
        const val SELECTED_DAY = "day"
    }

    /**
     * The gradient is drawn twice as wide as the bar and slid right by up to one bar width, then
     * back. For a 300 px bar, the bounds start at -300..300, move to 0..600 over 700 ms, and
     * return. The layout listener rebuilds the animator on every layout change so the range
     * follows the current width. It cancels the previous animator first so only one runs at a
     * time.
     */
    private fun setupLoadingBackground() {
        val colors =
            intArrayOf(
                resources.getColor(R.color.select_date_loading_gradient_1, activity?.theme),
                resources.getColor(R.color.select_date_loading_gradient_2, activity?.theme),
                resources.getColor(R.color.select_date_loading_gradient_3, activity?.theme),
                resources.getColor(R.color.select_date_loading_gradient_4, activity?.theme)
            )
        val gradientDrawable = GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors)

        requireBinding.loadingBar.background = gradientDrawable
        // Slides the gradient back and forth across the loading bar
        requireBinding.loadingBar.addOnLayoutChangeListener { view, _, _, _, _, _, _, _, _ ->
            gradientDrawable.setBounds(
                -1 * view.width,
                0,
                view.width,
                view.height
            )
            loadingAnimator?.cancel()
            // The cast binds tighter than the addition, so the animated int is added to each
            // horizontal edge.
            loadingAnimator = ValueAnimator.ofInt(0, view.width).apply {
                addUpdateListener {
                    gradientDrawable.setBounds(
                        -1 * view.width + it.animatedValue as Int,
                        0,
                        view.width + it.animatedValue as Int,
                        view.height
                    )
                }
                repeatMode = ValueAnimator.REVERSE
                interpolator = LinearInterpolator()
                repeatCount = ValueAnimator.INFINITE
                duration = 700L
                start()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Injection must finish here, before onViewCreated touches viewModel through the lazy
        // factory.
        DaggerReservationSelectDateComponent.builder()
            .build()
            .inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = ReservationSelectDateBinding.inflate(layoutInflater, container, false)
        // Lets LiveData used inside the binding's layout expressions follow the view's lifecycle,
        // not the fragment's.
        requireBinding.lifecycleOwner = viewLifecycleOwner
        return requireBinding.root
    }

    override fun onDestroyView() {
        // The animator repeats infinitely and its listener captures the old view, so it is stopped
        // before the binding is dropped.
        loadingAnimator?.cancel()
        loadingAnimator = null
        binding = null
        super.onDestroyView()
    }

    private fun observeViewModel() {
        viewModel.apply {
            duration.observe(viewLifecycleOwner) {
                // ANY shows a fixed text; any other duration passes its duration value as the
                // format argument of the "at least" string.
                if (it == ReservationDuration.ANY) {
                    requireBinding.durationOption.setText(R.string.reservation_select_date_any_duration)
                } else {
                    requireBinding.durationOption.text = getString(R.string.reservation_select_date_at_least_hours, it.duration)
                }
            }
            dateLabel.observe(viewLifecycleOwner) {
                requireBinding.dateLabel.text = it
            }
            previousEnabled.observe(viewLifecycleOwner) {
                // thirdOption is the button that loads the previous month.
                requireBinding.thirdOption.isEnabled = it
            }
            validDuration.observe(viewLifecycleOwner) {
                // INVISIBLE rather than GONE keeps the option's space in the layout, so nearby
                // views do not shift.
                requireBinding.durationOption.visibility = if (it) View.VISIBLE else View.INVISIBLE
            }
            reservableTimes.observe(viewLifecycleOwner) {
                // Each delivered list ends the loading state started by resetDaysList and replaces
                // the adapter's days with both halves of the pair.
                hideLoading()
                reservationDaysAdapter.setDays(it.first, it.second)
            }
            selectedDay.observe(viewLifecycleOwner) {
                // Navigation runs only when the event's content is non-null; the chosen day is
                // passed under SELECTED_DAY.
                it.content?.also { day ->
                    val bundle = bundleOf(SELECTED_DAY to day)
                    findNavController().navigate(R.id.action_select_date_to_select_time, bundle)
                }
            }
            selectedTime.observe(viewLifecycleOwner) {
                it.content?.also { duration ->
                    val amenity =
                        requireActivity().intent?.extras?.get("amenity_space") as BmxAmenitySpace
                    // The sheet receives the amenity's maximum time to hide durations that do not
                    // fit and the current duration to pre-check.
                    val bundle =
                        bundleOf(
                            ReservationDurationFragment.RESERVATION_MAX_TIME_PARAM to amenity.maxReservationDurationMillis,
                            ReservationDurationFragment.SELECTED_DURATION_PARAM to duration
                        )
                    findNavController().navigate(
                        R.id.reservationDurationFragment,
                        bundle
                    )
                }
            }
            fetchError.observe(viewLifecycleOwner) {
                if (it) {
                    // Only the pull-to-refresh spinner is stopped here; the loading bar and
                    // container keep their current visibility.
                    requireBinding.swipeRefresh.isRefreshing = false
                    Snackbar
                        .make(
                            requireBinding.root,
                            R.string.load_resource_failed,
                            Snackbar.LENGTH_SHORT
                        )
                        .setBackgroundTint(
                            ResourcesCompat.getColor(
                                resources,
                                R.color.jade,
                                requireActivity().theme
                            )
                        )
                        .setTextColor(
                            ResourcesCompat.getColor(
                                resources,
                                R.color.light_text_static,
                                requireActivity().theme
                            )
                        )
                        .show()
                    // Called after the snackbar is shown, so the view model is told the error has
                    // been presented.
                    viewModel.hideFetchError()
                }
            }
        }
    }

    /**
     * Used before every load, so old days are removed and the animated bar shows until the next
     * reservableTimes value arrives.
     */
    private fun resetDaysList() {
        requireBinding.apply {
            reservationDaysAdapter.clear()

            loadingBar.isVisible = true
            loadingContainer.isVisible = true
        }
    }

    private fun hideLoading() {
        requireBinding.apply {
            swipeRefresh.isRefreshing = false
            loadingBar.isVisible = false
            loadingContainer.isVisible = false
        }
    }

    private fun setupViews() {
        requireBinding.apply {
            daysList.apply {
                setHasFixedSize(true)
                layoutManager = LinearLayoutManager(requireContext())
                reservationDaysAdapter = ReservationDaysAdapter().apply {
                    // The adapter reports whether a day is selected, the date and its label. The
                    // selected flag enables filtersButton, which triggers selectDay. The date is
                    // passed on whether or not a day is selected.
                    setOnDateSelected { selected, date, label ->
                        requireBinding.filtersButton.isEnabled = selected
                        requireBinding.selectedDateLabel.apply {
                            isVisible = selected
                            text = label
                        }
                        viewModel.setSelectedDate(date)
                    }
                }
                adapter = reservationDaysAdapter
                addItemDecoration(
                    SpacingItemDecoration(resources.getDimensionPixelOffset(R.dimen.last_item_margin))
                )
            }
            // Runs after the bar exists in the binding; the animation itself starts from the bar's
            // first layout pass.
            setupLoadingBackground()
        }
    }

    /**
     * ignoreCache is false for the first load when the view is created and true for
     * pull-to-refresh. No load is requested when the amenity has no amenitySpaceId.
     */
    private fun fetchReservableDays(ignoreCache: Boolean) {
        resetDaysList()
        (requireActivity()
            .intent
            ?.extras
            ?.get("amenity_space") as BmxAmenitySpace)
            .apply {
                amenitySpaceId?.also {
                    viewModel.loadForAmenity(this, maxReservationDurationMillis, ignoreCache)
                }
            }
    }

    private fun setupListeners() {
        // Receives the bundle posted by ReservationDurationFragment's submit button; the hard cast
        // expects a ReservationDuration under DURATION_OPTION_PARAM.
        setFragmentResultListener(ReservationDurationFragment.REQUEST_KEY) { _, bundle ->
            val newDuration = bundle.get(ReservationDurationFragment.DURATION_OPTION_PARAM) as ReservationDuration
            viewModel.selectDuration(newDuration)
        }

        requireBinding.apply {
            // The view model answers through selectedTime, whose observer opens the duration
            // sheet.
            durationOption.setOnClickListener { viewModel.selectTime() }
            secondOption.setOnClickListener {
                // The list is cleared first, so the previous month's days are not shown while the
                // next month loads.
                resetDaysList()
                viewModel.loadNextMonth()
            }
            thirdOption.setOnClickListener {
                resetDaysList()
                viewModel.loadPreviousMonth()
            }
            infoButton.setOnClickListener {
                NavigationHelper.launchHelpSite(requireActivity())
            }

            filtersButton.setOnClickListener { viewModel.selectDay() }
            swipeRefresh.setOnRefreshListener {
                // The swipe spinner is dismissed at once, because resetDaysList shows the loading
                // bar in its place during the forced reload.
                swipeRefresh.isRefreshing = false
                fetchReservableDays(true)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupViews must run first: it creates reservationDaysAdapter, which is lateinit and used
        // by the reservableTimes observer. That observer may fire as soon as it is registered if
        // the LiveData already holds a value.
        setupViews()
        setupListeners()
        observeViewModel()
        fetchReservableDays(false)

        // Logs this screen under a fixed name each time the view is created.
        trackScreenView("Reserve Amenity - Day selection")
    }
}
