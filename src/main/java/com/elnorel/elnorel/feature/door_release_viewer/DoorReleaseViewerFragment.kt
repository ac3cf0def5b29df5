/*
 * Shows the details of one door release through a data-binding layout, with a toolbar whose
 * navigation button steps back. The release travels in the arguments set by newInstance and is
 * read lazily. It is first read when the view is inflated, then again for analytics, where its
 * release method name becomes the screen name.
 */
package com.elnorel.elnorel.feature.door_release_viewer

import app.analytics.AnalyticsTracker
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.elnorel.elnorel.core.BaseFragment
import com.elnorel.elnorel.model.domain.BmxDoorRelease
import com.elnorel.elnorel.model.domain.analytics.ScreenId
import app.databinding.DoorActivityViewerBinding
import org.koin.android.ext.android.inject

class DoorReleaseViewerFragment : BaseFragment(null) {
    private val tracker: AnalyticsTracker by inject()

    /**
     * Kept in the arguments, so the screen that the framework rebuilds shows the same release.
     */
    private val doorRelease by lazy {
        // The !! throws if the fragment was created without newInstance, since nothing else here
        // puts this key in.
        requireArguments().getParcelable<BmxDoorRelease>("door_release")!!
    }

    private lateinit var binding: DoorActivityViewerBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DoorActivityViewerBinding.inflate(inflater, container, false)
        // Tying the binding to the view lifecycle stops observed data from updating a view that
        // has been destroyed.
        binding.lifecycleOwner = viewLifecycleOwner
        binding.setDoorRelease(doorRelease)
        return binding.root
    }

    private fun onBackClicked(button: View) {
        parentFragmentManager.popBackStack()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.toolbar.setNavigationOnClickListener(::onBackClicked)
    }

    /**
     * Tracking runs in onResume, so a view is reported each time the screen returns to the
     * foreground, not once per creation.
     */
    override fun onResume() {
        super.onResume()
        tracker.trackScreen(
            screenId = ScreenId.AMENITY_RESERVATION_DETAILS_ACTIVITY_DOOR_RELEASE,
            screenClazz = DoorReleaseViewerFragment::class.java,
            screenName = doorRelease.releaseMethod.name
        )
    }

    companion object {
        fun newInstance(doorRelease: BmxDoorRelease): DoorReleaseViewerFragment {
            return DoorReleaseViewerFragment().apply {
                arguments = bundleOf("door_release" to doorRelease)
            }
        }
    }
}
