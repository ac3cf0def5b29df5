/*
 * Shows the reservable time slots for one day and lets the user pick a run of them before moving
 * on to a review screen. The view model is built lazily from a factory injected in onAttach, so it
 * exists only after attachment. In onViewCreated, the adapter, click listeners and LiveData
 * observers are set up first, and loading the arguments then asks the view model for slots. Slots,
 * selection, messages and one-shot navigation events return through LiveData. Changes the user
 * makes in the adapter are checked, and only error-free selections are passed back to the view
 * model.
 */
package com.elnorel.elnorel.ui.amenities.reservation_views.reservation_date_time.reservation_select_time

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.elnorel.elnorel.R
import com.elnorel.elnorel.domain.model.BmxAmenitySpace
import com.elnorel.elnorel.model.domain.reservabletimes.BmxReservableDay
import com.elnorel.elnorel.ui.amenities.reservation_view_models.ReservationViewModel
import com.elnorel.elnorel.utils.AnalyticsTracker2
import com.elnorel.elnorel.utils.NavigationHelper
import databinding.ReservationSelectTimeBinding
import javax.inject.Inject

class ReservationSelectTimeFragment : Fragment() {

    @Inject
    lateinit var factory: ReservationViewModel.Factory

    /**
     * Lazy because the factory is a lateinit filled in by onAttach; reading viewModel before
     * injection would throw.
     */
    private val viewModel by lazy {
        ViewModelProvider(this, factory)[ReservationViewModel::class.java]
    }

    private lateinit var reservationTimeAdapter: ReservationTimeAdapter
    private var _binding: ReservationSelectTimeBinding? = null
    /**
     * Usable only between onCreateView and onDestroy, where _binding is set and later cleared.
     */
    private val binding get() = _binding!!

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Must run before anything reads viewModel, since the lazy delegate needs the injected
        // factory.
        AmenitiesRepository.builder().build().inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = ReservationSelectTimeBinding.inflate(layoutInflater, container, false)
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        setClickListeners()
        observeViewModel()
        // Runs last so the adapter and observers already exist when loadSlots publishes its
        // results.
        loadArguments()
        AnalyticsTracker2.trackScreen(this, "Reserve Amenity - Time selection")
    }

    private fun setupRecyclerView() {
        binding.timeList.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(requireContext())
        }

        reservationTimeAdapter = ReservationTimeAdapter().apply {
            // Confirm is enabled only for a valid, error-free selection, while Clear follows
            // validity alone. For example, isValid true and hasError true disables Confirm,
            // enables Clear and shows the error line.
            setOnSelectionChanged { isValid, hasError, slots ->
                binding.confirmButton.isEnabled = isValid && !hasError
                binding.clearButton.isEnabled = isValid
                if (hasError) {
                    binding.errorText.apply {
                        text = context.getString(R.string.reservation_select_time_error)
                        setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.exclamation_circle,
                            0,
                            0,
                            0
                        )
                        setTextColor(
                            resources.getColor(
                                R.color.select_time_error_text_color,
                                activity?.theme
                            )
                        )
                    }
                } else {
                    // Resets the text, its color and the icon set in the error branch, so a fixed
                    // selection no longer shows the warning.
                    binding.errorText.apply {
                        text = null
                        setTextColor(
                            resources.getColor(
                                R.color.body_text_default,
                                activity?.theme
                            )
                        )
                        setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    }
                    // Only error-free selections reach the view model; while an error shows, the
                    // view model keeps its previous selection.
                    viewModel.selectSlots(slots)
                }
            }
        }.also { binding.timeList.adapter = it }
    }

    private fun loadArguments() {
        // The day comes from this fragment's arguments, while the amenity space comes from the
        // hosting activity's intent extras.
        val day = arguments?.get("day") as BmxReservableDay
        val intent = requireActivity().intent
        val space = intent?.extras?.get("amenity_space") as BmxAmenitySpace
        // The space's scheduling increment and maximum duration set how loadSlots splits and
        // limits the day's slots.
        val slotWidth = space.schedulingIncrement
        val maxReservationDuration = space.maxReservationDurationMillis
        viewModel.loadSlots(day, slotWidth, maxReservationDuration)
    }

    private fun setClickListeners() {
        binding.backButton.setOnClickListener { findNavController().popBackStack() }
        binding.supportButton.setOnClickListener { NavigationHelper.openSupport(requireActivity()) }
        binding.confirmButton.setOnClickListener { viewModel.confirm() }
        // Clear acts on the adapter's selection rather than calling the view model directly.
        binding.clearButton.setOnClickListener { reservationTimeAdapter.clearSelection() }
    }

    private fun observeViewModel() {
        // Each selection update pushes the date, as a Long, and the chosen times back into the
        // adapter, and shows how many times are selected.
        viewModel.selection.observe(viewLifecycleOwner) { (date, times) ->
            reservationTimeAdapter.setSelection(date.toLong(), times)
            binding.slotsCountText.text = getString(
                R.string.reservation_select_time_slots_count,
                times.size
            )
        }

        viewModel.message.observe(viewLifecycleOwner) { message ->
            binding.errorText.text = message
        }

        viewModel.slots.observe(viewLifecycleOwner) { slots ->
            reservationTimeAdapter.updateSlots(slots)
        }

        viewModel.navigation.observe(viewLifecycleOwner) {
            // getContentIfNotHandled yields the payload once, so a re-observed event does not
            // navigate again.
            it.getContentIfNotHandled()?.let { (date, times) ->
                findNavController().navigate(
                    R.id.action_select_time_to_review,
                    bundleOf("date" to date, "times" to times)
                )
            }
        }
    }
}
