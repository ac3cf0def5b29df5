/*
 * Shows one of two lists for a reservation, either its guests (keys) or its door-release activity,
 * in a single RecyclerView chosen by the selector stored in the arguments. Data comes from a
 * ReservationDetailViewModel shared with the host activity. onViewCreated shows the loading
 * overlay, observes errors, then sets up the chosen list. That list's LiveData observer hides the
 * overlay, attaches the matching adapter and submits the page, and once each submit commits, the
 * empty-state texts follow the adapter count. Activity items open a door-release viewer in the
 * parent's container, and guest removal goes through a confirmation dialog.
 */
package com.elnorel.elnorel.feature.amenities.reservation_views.reservation_guests_and_activity

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import app.databinding.GuestsAndActivityListsBinding
import app.ui.widgets.PaginationScrollListener
import com.elnorel.elnorel.R
import com.elnorel.elnorel.component.legacy.adapters.lists.GenericRecyclerViewAdapter
import com.elnorel.elnorel.core.BaseFragment
import com.elnorel.elnorel.feature.amenities.reservation_view_models.ReservationDetailViewModel
import com.elnorel.elnorel.feature.amenities.reservation_views.reservation_add_guests.ReservationAddGuestsFragment
import com.elnorel.elnorel.feature.door_release_viewer.DoorReleaseViewerFragment
import com.elnorel.elnorel.model.domain.BmxDoorRelease
import com.elnorel.elnorel.domain.model.ReservationStatus
import com.elnorel.elnorel.model.dto.Key
import com.elnorel.elnorel.model.dto.ResultListWithPagination
import com.google.android.material.snackbar.Snackbar
import keyview.KeyViewData
import keyview.toKeyViews

class GuestAndActivityListFragment : BaseFragment(null) {

    /**
     * Kept in the arguments, so the fragment that the framework rebuilds shows the same list.
     */
    private val displayedList by lazy {
        // Needs arguments set by create(); a missing entry fails the cast at first access, which
        // is in onViewCreated.
        requireArguments().getSerializable("displayed_list") as GuestActivityListSelector
    }

    /**
     * Scoped to the host activity, so other fragments of that activity that use activityViewModels
     * share this instance and its loaded pages.
     */
    private val viewModel by activityViewModels<ReservationDetailViewModel>()

    /**
     * Both adapters are fragment fields built on first use, so they outlive a destroyed view and
     * are reattached to the new RecyclerView.
     */
    private val activityAdapter by lazy { createActivityAdapter() }
    private val guestAdapter by lazy { createGuestAdapter() }
    private var _binding: GuestsAndActivityListsBinding? = null
    /**
     * Throws while _binding is null, which is before onCreateView and after onDestroyView.
     */
    private val binding get() = _binding!!

    /**
     * Kept in a field so a later tap checks the same instance's isAdded rather than building
     * another sheet.
     */
    private var addGuestsFragment: ReservationAddGuestsFragment? = null

    private fun setupActivityList() {
        // Show the activity list
        binding.guestsActivityEmptyTextHeader.text = resources.getString(R.string.reservation_no_activity_header)
        binding.guestsActivityEmptyTextBody.text = resources.getString(R.string.reservation_no_activity_body)

        binding.guestsActivityRecyclerView.apply {
            // Takes the layout manager the layout already set; with none, this throws.
            val activityLayoutManager = layoutManager!!

            addOnScrollListener(object : PaginationScrollListener(activityLayoutManager) {
                override fun onLoadMore(recyclerView: RecyclerView) {
                    // Another page is requested only while the current page reports a next cursor;
                    // on the last page next is null and further scrolling does nothing.
                    viewModel.activityPage.value?.pagination?.next?.let {
                        viewModel.getNextPageReservationActivity(it)
                    }
                }
            })
        }

        // Observing before the first request means the first result reaches onActivityListChanged;
        // viewLifecycleOwner stops delivery after onDestroyView.
        viewModel.activityPage.observe(viewLifecycleOwner, ::onActivityListChanged)
        viewModel.getFirstPageReservationActivity()
    }

    private fun onActivityListChanged(activity: ResultListWithPagination<BmxDoorRelease>) {
        // Loaded!
        binding.loadingOverlay.root.visibility = View.GONE

        // Fill list of activities
        binding.guestsActivityRecyclerView.adapter = activityAdapter
        // The callback runs once the diffed list is committed, so itemCount already matches the
        // new results.
        activityAdapter.submitList(activity.results) {
            onActivityListSubmitted()
        }
    }

    private fun onActivityListSubmitted() {
        updateEmptyState(activityAdapter.itemCount)
    }

    private fun setupGuestList() {
        // Only a COMPLETED reservation hides the add button; every other status shows it.
        binding.addGuestsButtonContainer.isGone = viewModel.reservationStatus == ReservationStatus.COMPLETED
        binding.addGuestsButton.setOnClickListener(::onAddGuestsClicked)
        binding.guestsActivityEmptyTextHeader.text = resources.getString(R.string.reservation_no_guests_header)
        binding.guestsActivityEmptyTextBody.text = resources.getString(R.string.reservation_no_guests_body)

        // Unlike the activity list, no page is requested here; the observer shows whatever keyPage
        // holds or later receives.
        viewModel.keyPage.observe(viewLifecycleOwner, ::onGuestListChanged)
    }

    private fun onAddGuestsClicked(@Suppress("UNUSED_PARAMETER") v: View) {
        if (addGuestsFragment == null) addGuestsFragment = ReservationAddGuestsFragment.newInstance()
        // Shown at once, so a second tap finds it added and does not add it again.
        if (addGuestsFragment?.isAdded != true) addGuestsFragment?.showNow(childFragmentManager, "AddGuestsBottomSheet")
    }

    private fun onGuestListChanged(keys: ResultListWithPagination<Key>) {
        // Loaded!
        binding.loadingOverlay.root.visibility = View.GONE

        // Disable adding once the guest limit is reached
        binding.addGuestsButton.isEnabled = keys.results.size < viewModel.guestCount

        // Setup guest count
        binding.guestsCountText.apply {
            isVisible = true
            // guestCount picks the plural form, and the loaded count and limit fill the text, e.g.
            // 3 and 4.
            text = this@GuestAndActivityListFragment.resources.getQuantityString(
                R.plurals.reservation_guests_max_capacity,
                viewModel.guestCount,
                keys.results.size,
                viewModel.guestCount
            )
        }

        // Fill list of guests
        binding.guestsActivityRecyclerView.adapter = guestAdapter
        // Each key becomes a KeyViewData carrying removeGuestHandler as its click callback.
        guestAdapter.submitList(keys.toKeyViews(removeGuestHandler)) {
            onGuestListSubmitted()
        }
    }

    /**
     * Null keys are ignored; the key is deleted only when OK is pressed, and cancel just closes
     * the dialog.
     */
    private val removeGuestHandler: ((Key?) -> Unit) = { key ->
        key?.let {
            AlertDialog.Builder(requireContext())
                .setTitle(R.string.reservation_remove_guest)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    viewModel.deleteKey(it)
                }
                .setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.dismiss() }
                .create()
                .show()
        }
    }

    private fun onGuestListSubmitted() {
        updateEmptyState(guestAdapter.itemCount)
    }

    private fun showDoorRelease(doorRelease: BmxDoorRelease) {
        val fragment = DoorReleaseViewerFragment.newInstance(doorRelease)
        // Uses the parent's manager and a container from the parent's layout; the back-stack entry
        // lets Back remove the viewer.
        parentFragmentManager.beginTransaction().apply {
            setReorderingAllowed(true)
            add(R.id.door_release_fragment_container, fragment)
            addToBackStack("DoorActivityViewerFragment")
            commit()
        }
    }

    private fun createActivityAdapter(): GenericRecyclerViewAdapter<BmxDoorRelease> {
        // Each tapped activity item is passed straight to showDoorRelease.
        return GenericRecyclerViewAdapter<BmxDoorRelease>(GuestActivityCardView::class) {
            showDoorRelease(it)
        }
    }

    private fun createGuestAdapter(): GenericRecyclerViewAdapter<KeyViewData> {
        // No click handler here; guest taps reach removeGuestHandler through the callback inside
        // each KeyViewData.
        return GenericRecyclerViewAdapter(GuestCardView::class)
    }

    private fun onLoadError(isError: Boolean) {
        // Only true values show the message; false ones are ignored.
        if (!isError) return

        // Tell the user!
        Snackbar.make(
            binding.snack,
            R.string.load_resource_failed,
            Snackbar.LENGTH_SHORT
        )
            .setBackgroundTint(
                ResourcesCompat.getColor(
                    resources, R.color.jade, requireActivity().theme
                )
            )
            .setTextColor(
                ResourcesCompat.getColor(
                    resources, R.color.light_text_static, requireActivity().theme
                )
            )
            .show()

        // Stop loading
        binding.loadingOverlay.root.visibility = View.GONE
        // Resets the view model's error state after the message is shown.
        viewModel.clearError()
    }

    /** Update the empty view if there are no items.
     * @param count item count
     */
    private fun updateEmptyState(count: Int) {
        // The list may be committed after the view is gone.
        if (_binding == null) return
        // The header shows only for an empty list; its text was set by whichever setup ran.
        binding.guestsActivityEmptyTextHeader.isVisible = count == 0

        // Only display empty message body if we have an empty header
        binding.guestsActivityEmptyTextBody.isVisible = binding.guestsActivityEmptyTextHeader.isVisible &&
            // And we're either on the ActivityList screen, or the Reservation is not completed
            (displayedList == GuestActivityListSelector.ACTIVITY_LIST || viewModel.currentReservation.reservationStatus != ReservationStatus.COMPLETED)
    }

    // region lifecycle
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Not attached here, since the fragment manager adds the returned root to the container.
        _binding = GuestsAndActivityListsBinding.inflate(inflater, container, false)
        // Lets binding expressions observe LiveData while the view exists.
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared after super, so binding throws from here until the next onCreateView.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Show loading until data arrives
        binding.loadingOverlay.root.visibility = View.VISIBLE

        viewModel.error.observe(viewLifecycleOwner, ::onLoadError)

        // Each selector value runs exactly one setup, which sets that list's empty texts and
        // observer.
        when (displayedList) {
            GuestActivityListSelector.GUEST_LIST -> setupGuestList()
            GuestActivityListSelector.ACTIVITY_LIST -> setupActivityList()
        }
    }
    // endregion

    companion object {
        /**
         * Stores the selector under the "displayed_list" key that displayedList reads back.
         */
        fun create(displayList: GuestActivityListSelector): GuestAndActivityListFragment {
            return GuestAndActivityListFragment().apply {
                arguments = bundleOf("displayed_list" to displayList)
            }
        }
    }
}
