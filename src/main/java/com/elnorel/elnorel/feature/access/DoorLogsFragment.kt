/*
 * Hosts the door-log screen in a ComposeView that is built in onCreateView and given its content
 * in onViewCreated. A coroutine tied to the view lifecycle collects navigation events from the
 * injected DoorLogsViewModel. Each event opens a viewer activity for its door:
 * AccessViewerActivity through its intent builder, or DoorViewerActivity with the door under a
 * fixed extra key.
 */
package com.elnorel.elnorel.feature.access

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.lifecycleScope
import com.elnorel.elnorel.core.BaseFragment
import com.elnorel.elnorel.feature.legacy.recent.DoorViewerActivity
import com.elnorel.elnorel.model.domain.analytics.ScreenId
import kotlinx.coroutines.launch
import logging3.AppLogger
import org.koin.androidx.viewmodel.ext.android.viewModel

class DoorLogsFragment : BaseFragment(
    screenId = ScreenId.USER_ACTIVITY_ACCESS,
) {
    companion object {
        fun create2() = DoorLogsFragment()
    }

    private val viewModel: DoorLogsViewModel by viewModel()
    private var composeView: ComposeView? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        AppLogger.uiLogger.logDebug("DoorLogsFragment", "onCreateView")
        return ComposeView(requireContext()).apply {
            composeView = this
            // Disposes the composition when the view tree's lifecycle is destroyed, which ties the
            // composition to the fragment's view rather than to the fragment itself.
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
        }
    }

    override fun onDestroyView() {
        // Dropping the reference keeps the fragment from holding a destroyed view between
        // onDestroyView and a later onCreateView.
        composeView = null
        super.onDestroyView()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        AppLogger.uiLogger.logDebug("DoorLogsFragment", "onViewCreated")
        // Collecting in the view lifecycle's scope cancels collection when the view is destroyed,
        // so events are not handled once the view is gone.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.events.collect { event ->
                when (event) {
                    is AccessLogUiEvent.OpenLicensePlateViewer -> {
                        AppLogger.uiLogger.logDebug("DoorLogsFragment", "Fragment: Navigating to LICENSE_PLATE viewer for door: ${event.door.releaseId}")
                        startActivity(AccessViewerActivity.createIntent(requireContext(), event.door))
                    }
                    is AccessLogUiEvent.OpenLegacyViewer -> {
                        AppLogger.uiLogger.logDebug("DoorLogsFragment", "Fragment: Navigating to legacy door viewer for door: ${event.door.releaseId}")
                        val intent = Intent(context, DoorViewerActivity::class.java)
                        intent.putExtra("parcel_door", event.door)
                        activity?.startActivity(intent)
                    }
                }
            }
        }

        composeView?.setContent {
            DoorLogsScreen()
        }
    }
}
