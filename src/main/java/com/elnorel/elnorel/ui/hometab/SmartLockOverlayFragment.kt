/*
 * Shows one smart lock's name in a bottom sheet dialog. newInstance stores the lock under
 * "smart_lock", and the lazy property reads it back when onCreateView first binds the name.
 * onViewCreated wires the toolbar's close action to dismiss the sheet.
 */
package com.elnorel.elnorel.ui.hometab

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.elnorel.elnorel.R
import com.elnorel.elnorel.domain.model.BmxSmartLock
import com.elnorel.elnorel.ui.common.components.toolbar.BottomDialogToolbarView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import app.databinding.SmartLockOverlayBinding

class SmartLockOverlayFragment : BottomSheetDialogFragment() {

    companion object {
        fun newInstance(smartLock: BmxSmartLock) = SmartLockOverlayFragment().apply {
            arguments = bundleOf("smart_lock" to smartLock)
        }
    }

    /**
     * Kept in the arguments, so the sheet that the framework rebuilds shows the same lock.
     */
    private val smartLock by lazy {
        // Throws when the fragment was built without newInstance, because either the arguments or
        // the "smart_lock" entry would be missing.
        requireArguments().getParcelable<BmxSmartLock>("smart_lock")!!
    }

    private var _binding: SmartLockOverlayBinding? = null
    /**
     * Non-null only from onCreateView until onDestroy; the close handler set in onViewCreated
     * relies on it being present at that point.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // No parent is given, so the dialog, not the inflater, attaches the root view.
        _binding = SmartLockOverlayBinding.inflate(inflater, null, false)
        binding.apply {
            this.setLifecycleOwner(viewLifecycleOwner)
            this.name = smartLock.name
        }
        return binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dropped here so the fragment no longer holds the views; any later access through binding
        // throws.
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
