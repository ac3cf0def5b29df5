/*
 * Reacts to view states from the unlock sheet's view model: Deactivated dismisses the sheet, Error
 * shows a short generic toast and then dismisses it, and every other state is ignored.
 */
package com.elnorel.elnorel.ui.hometab

import android.widget.Toast
import com.elnorel.elnorel.R
import kotlinx.coroutines.flow.FlowCollector

/**
 * Dismisses the sheet once unlocking is deactivated, or after showing an error toast.
 */
internal class UnlockStateCollector(private val fragment: BleTapToUnlockFragment) :
    FlowCollector<BleTapToUnlockFragmentViewModel.ViewState> {
    override suspend fun emit(value: BleTapToUnlockFragmentViewModel.ViewState) {
        when (value) {
            is BleTapToUnlockFragmentViewModel.ViewState.Deactivated -> fragment.dismiss()
            is BleTapToUnlockFragmentViewModel.ViewState.Error -> {
                // requireContext needs the fragment to still be attached when an Error arrives.
                Toast.makeText(
                    fragment.requireContext(),
                    R.string.sign_in_fragment_something_went_wrong,
                    Toast.LENGTH_SHORT,
                ).show()
                fragment.dismiss()
            }
            else -> {}
        }
    }
}
