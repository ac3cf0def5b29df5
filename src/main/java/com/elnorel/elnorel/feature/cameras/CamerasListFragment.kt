/*
 * A fragment that only hosts Compose: its view is a Compose view that shows the cameras navigation
 * host.
 */
package com.elnorel.elnorel.feature.cameras

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.compose.rememberNavController
import analytics.events.createComposeView
import app.compose.cameras.CameraNavHost

/**
 * The cameras tab: the cameras' navigation host (the list, then a camera's details).
 */
class CamerasListFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        createComposeView {
            // The nav controller is created and remembered inside the composition, not held by the
            // fragment.
            CameraNavHost.Content(rememberNavController())
        }

    companion object {
        /**
         * JvmStatic lets Java callers call CamerasListFragment.createInstance() directly.
         */
        @JvmStatic
        fun createInstance(): CamerasListFragment = CamerasListFragment()
    }
}
