/*
 * Shows details for one smart lock in a bottom sheet. newInstance puts the lock into the
 * arguments, the lazy lock reads it back, and the injected view model gets it as a parameter.
 */
package com.elnorel.elnorel.feature.lorneno.lock_details

import android.os.Build
import android.os.Bundle
import androidx.compose.runtime.Composable
import com.elnorel.elnorel.component.bottom_sheet.BaseBottomSheetDialogFragment
import com.elnorel.elnorel.model.domain.BmxSmartLock
import lorneno.lockdetails.LornenoLockDetailsBottomSheet
import lorneno.lockdetails.LockDetailsViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class LornenoLockDetailsBottomSheetFragment : BaseBottomSheetDialogFragment() {
    companion object Factory {
        fun newInstance(smartLock: BmxSmartLock): LornenoLockDetailsBottomSheetFragment {
            val fragment = LornenoLockDetailsBottomSheetFragment()
            fragment.arguments = Bundle().apply {
                putParcelable("smart_lock", smartLock)
            }

            return fragment
        }
    }

    private val lock by lazy {
        // Uses the typed getParcelable on API 33 and later and the deprecated form before that. A
        // missing argument throws IllegalArgumentException, so the fragment must be built through
        // newInstance.
        val smartLock = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments?.getParcelable("smart_lock", BmxSmartLock::class.java)
        } else {
            @Suppress("DEPRECATION")
            arguments?.getParcelable<BmxSmartLock>("smart_lock")
        }
        requireNotNull(smartLock) { "SmartLock is required" }
    }
    /**
     * Koin resolves this lazily, so the arguments are first read when renderContent uses
     * viewModel.
     */
    private val viewModel by viewModel<LockDetailsViewModel> { parametersOf(lock) }

    @Composable
    override fun renderContent() {
        LornenoLockDetailsBottomSheet(viewModel = viewModel, onDismiss = ::dismiss)
    }
}
