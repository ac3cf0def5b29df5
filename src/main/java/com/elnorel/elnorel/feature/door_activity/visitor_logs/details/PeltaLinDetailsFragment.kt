/*
 * Shows one visitor log entry, a BmxPeltaLin handed over in the fragment arguments, as a Compose
 * screen inside a full-screen bottom sheet dialog. newInstance stores the entry under a private
 * key, and onCreateView reads it back. With no entry, the dialog closes and no view is made. The
 * screen's back action dismisses the dialog, and a screen view is reported once the view exists.
 */
package com.elnorel.elnorel.feature.door_activity.visitor_logs.details

import app.analytics.AnalyticsTracker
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
import com.elnorel.elnorel.component.legacy.widget.FullScreenBottomSheetDialogFragment
import com.elnorel.elnorel.model.domain.BmxPeltaLin
import com.elnorel.elnorel.model.domain.analytics.ScreenId
import analytics.events.createComposeView
import org.koin.android.ext.android.inject
import theme.AppTheme
import o9.PeltaLinDetailsScreen

class PeltaLinDetailsFragment : FullScreenBottomSheetDialogFragment() {

    private val analyticsTracker: AnalyticsTracker by inject()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // requestFeature has to run before the window's content is set, so both window calls sit
        // ahead of building the view.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        val extractedLog = arguments?.getParcelable<BmxPeltaLin>(EXTRA_VISITOR_LOG)
        // Returning null makes the framework skip onViewCreated, so no screen view is tracked for
        // an entry that never shows.
        if (extractedLog == null) {
            dismiss()
            return null
        }

        return createComposeView {
            AppTheme {
                PeltaLinDetailsScreen(
                    peltaLin = extractedLog,
                    modifier = Modifier.fillMaxSize(),
                    onBack = { dialog?.dismiss() }
                )
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        analyticsTracker.trackScreen(
            screenClazz = PeltaLinDetailsFragment::class.java,
            screenId = ScreenId.USER_ACTIVITY_VISITOR_DETAILS
        )
    }

    companion object {

        val TAG = "PeltaLinDetailsFragment"

        private const val EXTRA_VISITOR_LOG = "visitor_log_param"

        fun newInstance(peltaLin: BmxPeltaLin) = PeltaLinDetailsFragment().apply {
            arguments = bundleOf(EXTRA_VISITOR_LOG to peltaLin)
        }
    }

}
