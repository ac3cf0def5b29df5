/*
 * Shows one of two lists for the current reservation: the guest keys or the paged door activity,
 * chosen by the selector passed to create. Both lists share one RecyclerView, the loading overlay
 * and the empty-state texts. onViewCreated shows the overlay, watches the shared load-error flag,
 * then hands off to one setup method. Each setup method observes its own view model data, attaches
 * its adapter and hides the overlay when data arrives. After each list update is applied,
 * updateEmptyState decides which empty texts are visible.
 */
package com.elnorel.elnorel.ui.amenities.reservation_views.reservation_guests_and_activity

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import com.elnorel.elnorel.R
import com.elnorel.elnorel.model.dto.Key
import com.elnorel.elnorel.domain.model.DoorActivity
import com.elnorel.elnorel.domain.model.ReservationStatus
import com.elnorel.elnorel.ui.amenities.reservation_view_models.ReservationDetailViewModel
import com.elnorel.elnorel.ui.amenities.reservation_views.reservation_add_guests.ReservationAddGuestsFragment
import com.elnorel.elnorel.ui.common.adapters.lists.GenericRecyclerViewAdapter
import com.elnorel.elnorel.ui.door_release_viewer.DoorReleaseViewerFragment
import com.elnorel.elnorel.widgets.EndlessRecyclerScrollListener
import com.google.android.material.snackbar.Snackbar
import databinding.GuestAndActivityListBinding
import guestlist.GuestListItem
import guestlist.GuestMapper
import kotlin.lazy

/**
 * The selector is fixed at creation and picks which of the two lists this instance shows.
 */
class GuestAndActivityListFragment : Fragment() {
  /**
   * Kept in the arguments, so the fragment that the framework rebuilds shows the same list.
   */
  private val selector by lazy {
    // Works only when the fragment is built through create: if there are no arguments,
    // requireArguments throws, and if the key is missing, the cast of null throws.
    requireArguments().getSerializable("displayed_list") as GuestActivityListSelector
  }
  private lateinit var binding: GuestAndActivityListBinding
  /**
   * Scoped to the activity, so the guest and activity instances and the add-guests sheet share one
   * reservation state.
   */
  private val viewModel: ReservationDetailViewModel by activityViewModels()
  /**
   * Held across taps so one bottom sheet instance is reused instead of a new one being built for
   * each click.
   */
  private var addGuestsFragment: ReservationAddGuestsFragment? = null

  private val guestListAdapter by lazy {
    GenericRecyclerViewAdapter<GuestListItem>(GuestItemView::class)
  }

  private val activityListAdapter by lazy {
    val doorReleaseClick: (DoorActivity) -> Unit = { activityItem ->
      showDoorReleaseViewer(activityItem)
    }
    GenericRecyclerViewAdapter<DoorActivity>(ActivityItemView::class, doorReleaseClick)
  }

  /**
   * A null key does nothing, and the key is deleted only when the user confirms with OK.
   */
  private val guestRemoveListener: (Key?) -> Unit = { key ->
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

  companion object {
    fun create(displayList: GuestActivityListSelector) =
      GuestAndActivityListFragment().apply {
        arguments = bundleOf("displayed_list" to displayList)
      }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    binding = GuestAndActivityListBinding.inflate(inflater, container, false).apply {
      // Tying the binding to the view lifecycle stops bound data from updating a destroyed view.
      lifecycleOwner = viewLifecycleOwner
    }
    return binding.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // The overlay stays up until the first data emission or a load error hides it.
    binding.loadingOverlay.visibility = View.VISIBLE

    viewModel.showLoadError.observe(viewLifecycleOwner) {
      // Only a true value is handled, and dismissFetchError is called after the snackbar so the
      // view model learns this error was shown.
      if (it) {
        Snackbar.make(binding.snackbarAnchor, R.string.load_resource_failed, Snackbar.LENGTH_SHORT)
          .setBackgroundTint(ResourcesCompat.getColor(resources, R.color.jade, requireActivity().theme))
          .setTextColor(ResourcesCompat.getColor(resources, R.color.light_text_static, requireActivity().theme))
          .show()
        binding.loadingOverlay.visibility = View.GONE
        viewModel.dismissFetchError()
      }
    }

    when (selector) {
      GuestActivityListSelector.GUEST_LIST -> setupGuestList()
      GuestActivityListSelector.ACTIVITY_LIST -> setupActivityList()
    }
  }

  private fun setupGuestList() {
    // A completed reservation gets no add-guests button.
    binding.addGuestsButtonContainer.visibility =
      if (viewModel.reservationStatus != ReservationStatus.COMPLETED) View.VISIBLE
      else View.GONE

    binding.addGuestsButton.setOnClickListener { view ->
      addGuestsFragment = addGuestsFragment ?: ReservationAddGuestsFragment.newInstance()
      // Stops a second showNow while the sheet is already attached, for example after a double
      // tap.
      if (addGuestsFragment?.isAdded != true) {
        addGuestsFragment?.showNow(childFragmentManager, "AddGuestsBottomSheet")
      }
    }

    binding.guestsActivityEmptyTextHeader.text =
      resources.getString(R.string.reservation_no_guests_header)
    binding.guestsActivityEmptyTextBody.text =
      resources.getString(R.string.reservation_no_guests_body)


    viewModel.keys.observe(viewLifecycleOwner) { data ->
      binding.loadingOverlay.visibility = View.GONE
      binding.recyclerView.adapter = guestListAdapter
      // The commit callback runs after the diff is applied, so itemCount already counts the new
      // list.
      guestListAdapter.submitList(GuestMapper.toItems(data, guestRemoveListener)) {
        updateEmptyState(guestListAdapter.itemCount)
      }
    }
  }

  private fun setupActivityList() {
    binding.guestsActivityEmptyTextHeader.text =
      resources.getString(R.string.reservation_no_activity_header)
    binding.guestsActivityEmptyTextBody.text =
      resources.getString(R.string.reservation_no_activity_body)

    binding.recyclerView.addOnScrollListener(object :
      EndlessRecyclerScrollListener(binding.recyclerView.layoutManager!!) {
      override fun onScrolled(view: RecyclerView) {
        // A null next link means no further page exists, so nothing is requested.
        viewModel.reservationActivity.value?.pagination?.next?.let { next ->
          viewModel.getNextPageReservationActivity(next)
        }
      }
    })

    viewModel.reservationActivity.observe(viewLifecycleOwner) { pages ->
      binding.loadingOverlay.visibility = View.GONE
      binding.recyclerView.adapter = activityListAdapter
      activityListAdapter.submitList(pages.items) {
        updateEmptyState(activityListAdapter.itemCount)
      }
    }

    // Called after the observer is registered, so the first page reaches the adapter.
    viewModel.getFirstPageReservationActivity()
  }

  private fun updateEmptyState(count: Int) {
    binding.guestsActivityEmptyTextHeader.visibility =
      if (count == 0) View.VISIBLE else View.GONE

    // The body follows the header, except on the guest list of a completed reservation. Example:
    // guest list, 0 items, COMPLETED gives a visible header and a hidden body. Activity list, 0
    // items gives both visible. Any count above 0 hides both.
    binding.guestsActivityEmptyTextBody.visibility =
      if (binding.guestsActivityEmptyTextHeader.visibility != View.VISIBLE
        || (selector != GuestActivityListSelector.ACTIVITY_LIST
            && viewModel.curReservation.status == ReservationStatus.COMPLETED)
      ) View.GONE
      else View.VISIBLE
  }

  private fun showDoorReleaseViewer(doorActivity: DoorActivity) {
    // The viewer is added on top of the current content with a back-stack entry, so Back removes
    // it and shows this list again.
    parentFragmentManager.beginTransaction().apply {
      setReorderingAllowed(true)
      add(R.id.door_release_fragment_container, DoorReleaseViewerFragment.newInstance(doorActivity))
      addToBackStack("DoorActivityViewerFragment")
    }.commit()
  }
}
