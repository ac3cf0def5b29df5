/*
 * Shows an elevator's name inside a shared auto-fitting modal sheet. onCreateView reads the
 * elevator stored under BMX_ELEVATOR_KEY and inflates the details layout against the base sheet's
 * content container. It then returns whatever attachContent makes of that view.
 */
package com.elnorel.elnorel.ui.hometab

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import ids.ViewIds
import com.elnorel.elnorel.domain.model.BmxElevator
import com.elnorel.elnorel.ui.common.components.bottom_sheets.AutoFitModalBottomSheet
import app.databinding.ElevatorDetailsBinding

class ElevatorDetailsOverlay : AutoFitModalBottomSheet() {
    private lateinit var elevator: BmxElevator

    companion object {
        private const val BMX_ELEVATOR_KEY = "arg_bmx_elevator"
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)

        // A missing bundle or a missing entry under this key both end in an
        // IllegalArgumentException.
        elevator = arguments?.getParcelable(BMX_ELEVATOR_KEY)
            ?: throw IllegalArgumentException("BMXElevator is required")

        // The container is passed so the inflater can build matching layout params, while false
        // leaves the actual attaching to attachContent.
        val body = ElevatorDetailsBinding.inflate(
            inflater,
            binding.root.findViewById<FrameLayout>(ViewIds.contentContainer),
            false
        ).apply {
            this.setLifecycleOwner(viewLifecycleOwner)
            this.name = elevator.name
        }.root
        return attachContent(body)
    }
}
