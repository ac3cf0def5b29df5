/*
 * Shows one access point's details in a self-sizing modal bottom sheet. newInstance packs a
 * toolbar setup and the access point into the arguments. onCreateView reads the access point,
 * resolves its access window and inflates the binding. onViewCreated then shows and binds that
 * window, starts watching the learn-more flow and records a screen view. The binding exists only
 * between onCreateView and onDestroyView, and bmxAccessPointStatus must be set in onCreateView
 * before onViewCreated reads it.
 */
package com.elnorel.elnorel.feature.hometab

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import app.analytics.AnalyticsTracker
import app.bmx.AccessWindow
import app.databinding.AccessPointDetailOverlayBinding
import app.support.Logger2
import bottomsheet.LearnMoreVisibility
import com.elnorel.elnorel.R
import com.elnorel.elnorel.component.legacy.components.bottom_sheets.AutoFitModalBottomSheet
import com.elnorel.elnorel.component.legacy.dataHelpers.ToolbarProperties
import com.elnorel.elnorel.feature.amenities.reservation_views.reservation_detail_page.ReservationDetailRootActivity
import com.elnorel.elnorel.model.domain.BmxAccessPoint
import com.elnorel.elnorel.model.domain.analytics.ScreenId
import app.datetime.RelativeDateTimeFormatter
import app.datetime.DateFormatter
import java.util.Calendar
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

class AccessPointDetailOverlay : AutoFitModalBottomSheet() {

    private val analytics: AnalyticsTracker by inject()
    private var overlayBinding: AccessPointDetailOverlayBinding? = null

    private lateinit var selectedAccessPoint: BmxAccessPoint
    private lateinit var bmxAccessPointStatus: AccessWindow

    /**
     * Throws if read before onCreateView inflates the binding or after onDestroyView clears it.
     */
    private val bindingAsNonNull get() = overlayBinding!!

    companion object {
        /**
         * arg_access_point is required, since onCreateView throws without it;
         * arg_toolbar_properties gives a transparent toolbar with the details title and the
         * ic_close_x_bmx navigation icon.
         */
        fun newInstance(selectedAccessPoint: BmxAccessPoint): AccessPointDetailOverlay {
            return AccessPointDetailOverlay().apply {
                arguments = Bundle().apply {
                    putParcelable(
                        "arg_toolbar_properties",
                        ToolbarProperties(
                            title = R.string.access_point_details_header,
                            backgroundTint = R.color.transparent,
                            navigationIcon = R.drawable.ic_close_x_bmx
                        )
                    )
                    putParcelable("arg_access_point", selectedAccessPoint)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The superclass result is discarded; the view returned is this sheet's own binding root
        // passed through attachContentRoot.
        super.onCreateView(inflater, container, savedInstanceState)

        // A missing access point argument throws IllegalArgumentException instead of showing an
        // empty sheet.
        arguments?.getParcelable<BmxAccessPoint>("arg_access_point")?.let { accessPoint ->
            this.selectedAccessPoint = accessPoint
            bmxAccessPointStatus = resolveStatus()
            overlayBinding = AccessPointDetailOverlayBinding.inflate(inflater).apply {
                lifecycleOwner = viewLifecycleOwner
                setTitle(accessPoint.name)
                setRecurringTimes(accessPoint.recurringAccessTimes)
                setReservation(accessPoint.reservations)
            }
        } ?: throw IllegalArgumentException("Access Point is required")

        return attachContentRoot(bindingAsNonNull.root)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding together with the view, so the fragment holds no reference to the
        // destroyed view hierarchy.
        overlayBinding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeLearnMore()
        bindingAsNonNull.statusView.showStatus(bmxAccessPointStatus, isViewingDoorDetail = true)
        bindStatus(bmxAccessPointStatus)
        analytics.trackScreen(
            screenId = ScreenId.ACCESS_DETAILS,
            screenClazz = AccessPointDetailOverlay::class.java
        )
    }

    /**
     * Only a Reserved window changes the layout. The user's own reservation shows the
     * active-reservation group and wires the manage button; anyone else's shows the closed info
     * text with the reservation end. Closed and Open leave the layout as showStatus set it.
     */
    private fun bindStatus(status: AccessWindow) {
        when (status) {
            is AccessWindow.Reserved -> {
                bindingAsNonNull.statusView.isVisible = true

                if (status.isOwnReservation) {
                    bindingAsNonNull.activeReservationInfoText.text = resources.getString(R.string.access_point_own_reservation)
                    bindingAsNonNull.activeReservationInfoGroup.isVisible = true
                    bindingAsNonNull.manageReservationButton.setOnClickListener { view ->
                        openReservation(view)
                    }
                } else {
                    bindingAsNonNull.closedInfoText.text = resources.getString(
                        R.string.panel_closed_reservation_info_text,
                        DateFormatter.formatDateTime(Calendar.getInstance().apply { timeInMillis = status.end }, RelativeDateTimeFormatter)
                    )
                    bindingAsNonNull.closedInfoText.isVisible = true
                }
            }
            is AccessWindow.Closed -> return
            is AccessWindow.Open -> return
        }
    }

    private fun resolveStatus(): AccessWindow {
        // Falls back to a closed window when the access point has no status
        return selectedAccessPoint.run {
            status ?: run {
                // this refers to the access point here, because the inner run takes no receiver,
                // so the log shows its toString.
                Logger2.error(
                    "AccessPointDetailOverlay",
                    "Selected Access Point: $this"
                )
                AccessWindow.Closed(0L)
            }
        }
    }

    private fun observeLearnMore() {
        // Runs in the fragment's lifecycle scope, so collection stops when the fragment is
        // destroyed, not when its view is. The sheet dismisses itself whenever the flow emits
        // true.
        lifecycleScope.launch {
            LearnMoreVisibility.visibilityFlow.collect { isVisible ->
                if (isVisible) dismiss()
            }
        }
    }

    private fun openReservation(view: View) {
        Logger2.debug(
            "AccessPointDetailOverlay",
            "opening reservation from details overlay ${selectedAccessPoint.id}"
        )

        // The reservation screen opens only when the access point has reservations, and is started
        // with a null second argument; the sheet is dismissed in either case.
        if (selectedAccessPoint.reservations != null) {
            ReservationDetailRootActivity.start(requireContext(), null)
        }
        dismiss()
    }
}
