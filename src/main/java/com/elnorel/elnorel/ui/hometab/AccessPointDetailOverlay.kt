/*
 * Shows one access point's details in a modal bottom sheet. newInstance packs the access point and
 * toolbar settings into the arguments Bundle. onCreateView reads the access point back and
 * resolves its status, then inflates the data-bound layout into the sheet's content container and
 * passes it to attachContent. onViewCreated then pushes that status into the status view, binds
 * the reservation-specific text and button, and records a screen view. The binding exists only
 * between onCreateView and onDestroyView.
 */
package com.elnorel.elnorel.ui.hometab

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import ids.ViewIds
import com.elnorel.elnorel.R
import com.elnorel.elnorel.domain.model.AccessPointStatus
import com.elnorel.elnorel.domain.model.BmxAccessPoint
import com.elnorel.elnorel.ui.amenities.reservation_views.reservation_detail_page.ReservationDetailRootActivity
import com.elnorel.elnorel.ui.common.components.bottom_sheets.AutoFitModalBottomSheet
import com.elnorel.elnorel.ui.common.dataHelpers.ToolbarProperties
import com.elnorel.elnorel.utils.AnalyticsTracker2
import com.elnorel.elnorel.utils.DurationUtils
import com.elnorel.elnorel.utils.Logger2
import databinding.AccessPointDetailBinding

class AccessPointDetailOverlay : AutoFitModalBottomSheet() {

    /**
     * Backing field for the view binding; it is non-null only while the view exists, so the
     * fragment holds no views after they are destroyed.
     */
    private var _binding: AccessPointDetailBinding? = null

    /**
     * Throws if read outside that window, for example from a callback arriving after
     * onDestroyView.
     */
    private val binding: AccessPointDetailBinding get() = _binding!!

    /**
     * Both fields are assigned in onCreateView before any other method reads them; an earlier read
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var selectedAccessPoint: BmxAccessPoint
    private lateinit var bmxAccessPointStatus: AccessPointStatus

    private fun bindStatus(status: AccessPointStatus) {
        // Only a Reserved status changes the layout here. Your own reservation shows the
        // own-reservation text, reveals the active reservation group and wires the reservation
        // button. Anyone else's reservation shows when the panel frees up.
        when (status) {
            is AccessPointStatus.Reserved -> {
                binding.accessPointStatusView.visibility = View.VISIBLE

                if (status.isOwnReservation) {
                    binding.accessPointStatusText.text =
                        resources.getString(R.string.access_point_own_reservation)

                    binding.accessPointActiveReservationInfoGroup.visibility = View.VISIBLE
                    binding.accessPointReservationButton.setOnClickListener {
                        openReservation(it)
                    }
                } else {
                    // The format string takes two arguments in this order: the abbreviated
                    // duration until endTime, including days, and the clock time of endTime.
                    binding.accessPointClosedInfoText.text =
                        resources.getString(
                            R.string.panel_closed_reservation_info_text,
                            DurationUtils.formatDuration(
                                status.endTime,
                                showDays = true,
                                abbreviated = true,
                            ),
                            DurationUtils.formatTime(status.endTime)
                        )

                    binding.accessPointClosedInfoText.visibility = View.VISIBLE
                }
            }

            is AccessPointStatus.ClosedStatus -> {

            }

            is AccessPointStatus.OpenStatus -> {

            }
        }
    }

    /**
     * Returns the access point's own status. If it is null, the method logs the whole access point
     * and substitutes a ClosedStatus, so later code always gets a non-null status.
     */
    private fun resolveStatus(): AccessPointStatus {
        // Fall back to a closed status when the access point carries none
        return selectedAccessPoint.status ?: run {
            Logger2.warn("AccessPointDetailOverlay", "Selected Access Point: $selectedAccessPoint")
            AccessPointStatus.ClosedStatus(0L, "")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // A missing argument fails at once with IllegalArgumentException; newInstance always
        // supplies it under this key.
        val selectedAccessPoint = arguments
            ?.getParcelable<BmxAccessPoint>(ARG_ACCESS_POINT)
            ?: throw IllegalArgumentException("Access Point is required")

        this.selectedAccessPoint = selectedAccessPoint

        // Must come after the assignment above, because resolveStatus reads selectedAccessPoint.
        bmxAccessPointStatus = resolveStatus()

        // The content container supplies the layout parameters, but attachToParent is false;
        // attachContent does the attaching.
        _binding = AccessPointDetailBinding.inflate(
            inflater,
            sheetBinding.root.findViewById<FrameLayout>(ViewIds.contentContainer),
            false
        ).apply {
            // Lets the layout's binding expressions observe lifecycle-aware data for the view's
            // lifetime rather than the fragment's.
            lifecycleOwner = viewLifecycleOwner

            name = this@AccessPointDetailOverlay.selectedAccessPoint.name
            doorSchedules = this@AccessPointDetailOverlay.selectedAccessPoint.doorSchedules
            reservations = this@AccessPointDetailOverlay.selectedAccessPoint.reservations
        }

        return attachContent(this.binding.root)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding releases the view hierarchy once the view is torn down.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The status is computed once in onCreateView and reused here and in bindStatus, so both
        // show the same state.
        binding.accessPointStatusView.updateState(
            bmxAccessPointStatus,
            animate = true
        )

        bindStatus(bmxAccessPointStatus)

        AnalyticsTracker2.trackScreen(
            "Access Details",
            AccessPointDetailOverlay::class.java.simpleName
        )
    }


    @Suppress("UNUSED_PARAMETER")
    private fun openReservation(view: View) {
        Logger2.info("AccessPointDetailOverlay", "opening reservation from details overlay ${selectedAccessPoint.id}")

        // The reservation screen opens only when reservations is non-null, but the sheet dismisses
        // in both cases.
        if (selectedAccessPoint.reservations != null) {
            ReservationDetailRootActivity.start(
                requireContext(),
                null,
            )
        }
        dismiss()
    }

    companion object {

        private const val ARG_ACCESS_POINT = "arg_access_point"

        /**
         * The only way to build this sheet with its required arguments, since onCreateView throws
         * without the access point.
         */
        fun newInstance(selectedAccessPoint: BmxAccessPoint): AccessPointDetailOverlay {
            return AccessPointDetailOverlay().also {
                it.arguments = Bundle().apply {
                    // The toolbar title, transparent background and close icon travel in the same
                    // Bundle as the access point.
                    putParcelable(
                        "arg_toolbar_properties",
                        ToolbarProperties(
                            titleResId = R.string.access_point_details_header,
                            backgroundColorResId = R.color.transparent,
                            iconResId = R.drawable.ic_close_x_bmx
                        )
                    )
                    putParcelable(ARG_ACCESS_POINT, selectedAccessPoint)
                }
            }
        }

    }
}
