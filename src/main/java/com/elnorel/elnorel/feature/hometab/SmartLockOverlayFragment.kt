/*
 * Bottom sheet showing details of one smart lock, with the lock's name as subtitle and a
 * brand-specific string as title. create stores the lock in the fragment arguments. smartLock
 * reads it back lazily on first use in onCreateView, and the toolbar's close button dismisses the
 * sheet.
 */
package com.elnorel.elnorel.feature.hometab

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import app.databinding.SmartLockOverlayBinding
import com.elnorel.elnorel.R
import com.elnorel.elnorel.component.legacy.components.toolbar.BottomDialogToolbarView
import com.elnorel.elnorel.model.domain.BmxSmartLock
import com.elnorel.elnorel.model.domain.DeviceBrand
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class SmartLockOverlayFragment : BottomSheetDialogFragment() {

    /**
     * Kept in the arguments, so the sheet that the framework rebuilds shows the same lock.
     */
    private val smartLock by lazy {
        // Throws if arguments are absent or hold no BmxSmartLock under smart_lock, so the fragment
        // must be built through create.
        requireArguments().getParcelable<BmxSmartLock>("smart_lock")!!
    }
    /**
     * Set in onCreateView and cleared in onDestroy; requireBinding throws outside that span.
     */
    private var binding: SmartLockOverlayBinding? = null
    private val requireBinding get() = binding!!

    /**
     * Any brand other than Sollavia or Lorneno falls back to the Yale string, including brands
     * added to DeviceBrand later.
     */
    private fun brandName(smartLock: BmxSmartLock): String {
        return requireContext().getString(
            when (smartLock.brand) {
                DeviceBrand.SOLLAVIA -> R.string.smart_lock_details_sollavia
                DeviceBrand.LORNENO -> R.string.smart_lock_details_lorneno
                DeviceBrand.YALE -> R.string.smart_lock_details_yale
                else -> R.string.smart_lock_details_yale
            }
        )
    }

    override fun getTheme() = R.style.AccessBottomSheetTheme

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = SmartLockOverlayBinding.inflate(inflater, null, false)
        // Uses the view's lifecycle, not the fragment's, so bound observers stop with the view.
        binding!!.lifecycleOwner = viewLifecycleOwner

        // This is the first read of smartLock, which triggers the lazy argument lookup.
        binding!!.setSubtitle(smartLock.name)
        binding!!.setTitle(brandName(smartLock))

        return requireBinding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Attached once the view exists, because the toolbar comes from the binding made in
        // onCreateView.
        requireBinding.toolbar.onCloseClicked = object : BottomDialogToolbarView.OnCloseClickedListener {
            override fun onClose() {
                dismiss()
            }
        }
    }

    companion object {
        fun create(smartLock: BmxSmartLock) = SmartLockOverlayFragment().apply {
            // The key must match the one read in smartLock; the lock travels as a Parcelable.
            arguments = bundleOf("smart_lock" to smartLock)
        }
    }
}
