/*
 * Hosts the camera detail Compose screen in a fragment: newInstance stores the camera id in the
 * arguments, and onCreateView reads it back to build a ComposeView running CameraDetailScreen,
 * whose back action goes to the activity's back dispatcher.
 */
package com.elnorel.elnorel.feature.cameras

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import com.elnorel.elnorel.core.BaseFragment

class CameraDetailFragment : BaseFragment(null) {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
         // If there are no arguments or the cameraId key is missing, this is null and the fragment
         // shows an empty plain View instead of the screen.
         val cameraId = arguments?.getString("cameraId")
        return if (cameraId != null) {
            ComposeView(requireContext()).apply {
                setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed)
                setContent {
                    CameraDetailScreen(cameraId, onClickGoBack = {
                        this@CameraDetailFragment.activity
                            ?.onBackPressedDispatcher
                            ?.onBackPressed()
                    })
                }
            }
        } else {
            View(requireContext())    }
    }

    companion object {
        fun newInstance(cameraId: String) = CameraDetailFragment().apply {
            arguments = Bundle().apply {
                putString("cameraId", cameraId)
            }
        }
    }
}
