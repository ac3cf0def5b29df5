/*
 * Shows one elevator's name in a bottom sheet. newInstance puts the BmxElevator into the
 * arguments, and the lazy property reads it back the first time onCreateView uses it. onCreateView
 * inflates the binding and sets the description, then onViewCreated makes the toolbar's close
 * button dismiss the sheet. The binding stays set from onCreateView until onDestroy, and
 * requireBinding reads it.
 */
package com.elnorel.elnorel.feature.hometab

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import app.databinding.ElevatorDetailsBinding
import com.elnorel.elnorel.R
import com.elnorel.elnorel.component.legacy.components.toolbar.BottomDialogToolbarView
import com.elnorel.elnorel.model.domain.BmxElevator
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class ElevatorDetailsFragment : BottomSheetDialogFragment() {

    companion object {
        fun newInstance(elevator: BmxElevator): ElevatorDetailsFragment {
            return ElevatorDetailsFragment().apply {
                arguments = bundleOf("elevator" to elevator)
            }
        }
    }

    /**
     * Kept in the arguments, so the sheet that the framework rebuilds shows the same elevator.
     */
    private val elevator by lazy {
        // The !! throws if the arguments hold no elevator under this key, for example when the
        // fragment was built without newInstance.
        requireArguments().getParcelable<BmxElevator>("elevator")!!
    }

    private var binding: ElevatorDetailsBinding? = null

    override fun getTheme(): Int = R.style.AccessBottomSheetTheme

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // Tying the binding to the view lifecycle means its observers stop when the sheet's view
        // goes away, not when the fragment does.
        binding = ElevatorDetailsBinding.inflate(inflater, null, false).apply {
            lifecycleOwner = viewLifecycleOwner
            setDescription(elevator.name)
        }
        return requireBinding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireBinding.toolbar.onCloseClicked = object : BottomDialogToolbarView.OnCloseClickedListener {
            override fun onClose() {
                dismiss()
            }
        }

    }

    private val requireBinding: ElevatorDetailsBinding
        /**
         * Throws NullPointerException when read before onCreateView has run or after onDestroy has
         * cleared the binding.
         */
        inline get() = binding!!
}
