/*
 * Bottom sheet fragment for one lock that gets a YaleLockDetailsViewModel keyed by lockId and
 * renders yaleLockDetailsBottomSheet, whose close callback dismisses the sheet.
 */
package com.elnorel.elnorel.ui.yale_lock_details

import androidx.compose.runtime.Composable
import com.elnorel.elnorel.ui.dialog.BaseBottomSheetDialogFragment
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class YaleLockDetailsBottomSheetFragment(
    private val lockId: String
) : BaseBottomSheetDialogFragment() {

    /**
     * lockId is passed to Koin as the ViewModel's constructor parameter.
     */
    private val viewModel: YaleLockDetailsViewModel by viewModel { parametersOf(lockId) }

    @Composable
    override fun Content() {
        yaleLockDetailsBottomSheet(viewModel = viewModel) { dismiss() }
    }

    companion object
}
