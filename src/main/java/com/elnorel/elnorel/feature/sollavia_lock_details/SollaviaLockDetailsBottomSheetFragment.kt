/*
 * Shows a Compose bottom sheet for one smart lock and hands a Boolean result back to whoever
 * opened it. The lock comes from the arguments and is passed into the Koin-built view model. When
 * the sheet's content asks to close, the result goes to the callback set through setCallback, and
 * then the sheet dismisses.
 */
package com.elnorel.elnorel.feature.sollavia_lock_details

import android.os.Build
import android.os.Bundle
import androidx.compose.runtime.Composable
import com.elnorel.elnorel.component.bottom_sheet.BaseBottomSheetDialogFragment
import com.elnorel.elnorel.model.domain.BmxSmartLock
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class SollaviaLockDetailsBottomSheetFragment : BaseBottomSheetDialogFragment() {

    /**
     * Null until setCallback runs; in that case the result is dropped, but the sheet still closes.
     */
    private var callback: ((Boolean) -> Unit)? = null

    /**
     * Uses the class-typed getParcelable from API 33 up and the older overload below it. A missing
     * lock throws when first read, which happens when the view model is created.
     */
    private val smartLock: BmxSmartLock by lazy {
        (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arguments?.getParcelable(
                "smart_lock",
                BmxSmartLock::class.java
            )
        } else {
            arguments?.getParcelable<BmxSmartLock>("smart_lock")
        }) ?: throw IllegalArgumentException("SmartLock is required")
    }

    private val viewModel by viewModel<SollaviaLockDetailsViewModel> {
        parametersOf(smartLock)
    }

    @Composable
    override fun renderContent() {
        SollaviaLockDetailsBottomSheet(
            viewModel = viewModel,
            onDismiss = ::notifyResultAndDismiss
        )
    }

    private fun notifyResultAndDismiss(connected: Boolean) {
        callback?.invoke(connected)
        dismiss()
    }

    companion object {
        fun newInstance(smartLock: BmxSmartLock) = SollaviaLockDetailsBottomSheetFragment().apply {
            val bundle = Bundle()
            bundle.putParcelable(
                "smart_lock",
                smartLock
            )
            arguments = bundle
        }
    }

    fun setCallback(callback: (Boolean) -> Unit) {
        this.callback = callback
    }

}
