/*
 * Shows one visitor log entry in a full-screen bottom sheet dialog. Callers build it with
 * newInstance, which stores the log in the arguments bundle. onCreateView reads it back, makes the
 * dialog window transparent and title-less, and hosts PeltaLinDetailsScreen in a themed compose
 * view whose back action dismisses the dialog. onViewCreated then records a screen view.
 */
package com.elnorel.elnorel.ui.door_activity.visitor_logs.details

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.core.os.bundleOf
import com.elnorel.elnorel.domain.model.BmxPeltaLin
import com.elnorel.elnorel.ui.compose.theme.ButterflyTheme
import com.elnorel.elnorel.utils.trackScreenView
import com.elnorel.elnorel.widgets.FullScreenBottomSheetDialogFragment
import fragmentcompose.composeView

/**
 * Fragment to display the details of a [BmxPeltaLin]
 */
class PeltaLinDetailsFragment : FullScreenBottomSheetDialogFragment() {

    companion object {
        val TAG = "PeltaLinDetailsFragment"

        fun newInstance(peltaLin: BmxPeltaLin): PeltaLinDetailsFragment =
            PeltaLinDetailsFragment().apply {
                // This key must match the one read in onCreateView, and the log is stored as a
                // Parcelable.
                arguments = bundleOf(
                    "visitor_log_param" to peltaLin
                )
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The window feature has to be requested before the window's content is set, which is why
        // this runs at the start of onCreateView.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)

        // Reads the key written by newInstance; a missing or non-BmxPeltaLin argument dismisses
        // the dialog and returns no view.
        val peltaLin = arguments?.getParcelable<BmxPeltaLin>("visitor_log_param") as? BmxPeltaLin
            ?: run {
                dismiss()
                return null
            }

        return composeView {
            ButterflyTheme {
                PeltaLinDetailsScreen(
                    peltaLin = peltaLin,
                    modifier = Modifier.fillMaxSize(),
                    onBack = { dialog?.dismiss() }
                )
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Fragment calls this only when onCreateView returned a view, so a dialog dismissed for a
        // missing log never records this screen.
        trackScreenView(this, "View Visitor")
    }
}
