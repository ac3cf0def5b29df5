/*
 * Shows one elevator's name in a bottom sheet dialog. newInstance stores the elevator in the
 * arguments bundle, and the lazy property reads it back the first time onCreateView sets the
 * binding's name. onViewCreated then wires the toolbar's close action to dismiss the sheet.
 */
package com.elnorel.elnorel.ui.hometab

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.elnorel.elnorel.R
import com.elnorel.elnorel.domain.model.BmxElevator
import com.elnorel.elnorel.ui.common.components.toolbar.BottomDialogToolbarView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import app.databinding.ElevatorDetailsBinding

class ElevatorDetailsFragment : BottomSheetDialogFragment() {
    /**
     * Kept in the arguments, so the sheet that the framework rebuilds shows the same elevator.
     */
    private val elevator by lazy {
        // requireArguments throws when no bundle was set, and the double-bang throws when the
        // "elevator" entry is absent, so the sheet must be created through newInstance.
        requireArguments().getParcelable<BmxElevator>("elevator")!!
    }

    private var _binding: ElevatorDetailsBinding? = null
    /**
     * Valid only from onCreateView until onDestroy clears _binding; reading it outside that window
     * throws a NullPointerException.
     */
    private val binding get() = _binding!!

    companion object {
        fun newInstance(elevator: BmxElevator) = ElevatorDetailsFragment().apply {
            arguments = bundleOf("elevator" to elevator)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // No parent is given and attachToParent is false, so the root comes back detached and the
        // dialog places it.
        _binding = ElevatorDetailsBinding.inflate(inflater, null, false)

        binding.apply {
            // Ties the binding's data observation to the view lifecycle rather than to the
            // fragment's.
            this.setLifecycleOwner(viewLifecycleOwner)
            this.name = elevator.name
        }

        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.toolbar.setOnCloseClicked(object : BottomDialogToolbarView.OnCloseClickedListener {
            override fun onClose() {
                dismiss()
            }
        })
    }

    override fun getTheme(): Int {
        return R.style.AccessBottomSheetTheme
    }
}
