/*
 * Shows one door activity from the fragment arguments in a data-bound layout, and logs a screen
 * view and an event each time the fragment resumes. newInstance stores the activity in the
 * arguments, and the lazy property reads it back on first use. onCreateView must run before
 * onViewCreated, because the toolbar listener needs the binding it sets. Tapping the toolbar's
 * navigation icon pops the parent back stack.
 */
package com.elnorel.elnorel.ui.door_release_viewer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.elnorel.elnorel.application.ElnoRelApplication
import com.elnorel.elnorel.domain.model.DoorActivity
import com.elnorel.elnorel.utils.AnalyticsTracker2
import databinding.FragmentDoorReleaseViewerBinding

/**
 * Shows one door activity, kept in the arguments so the screen that the framework rebuilds shows
 * the same one.
 */
class DoorReleaseViewerFragment : Fragment() {

    /**
     * Read once and then cached; the !! throws if the arguments lack the key, so create the
     * fragment through newInstance.
     */
    private val doorRelease by lazy {
        requireArguments().getParcelable<DoorActivity>("door_release")!!
    }

    private lateinit var binding: FragmentDoorReleaseViewerBinding

    companion object {
        fun newInstance(
            doorRelease: DoorActivity
        ): DoorReleaseViewerFragment = DoorReleaseViewerFragment().apply {
            // This key must match the one read by doorRelease.
            arguments = bundleOf("door_release" to doorRelease)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentDoorReleaseViewerBinding.inflate(inflater, container, false).apply {
            // Lets the layout's bound data follow the view's lifecycle rather than the fragment's.
            lifecycleOwner = viewLifecycleOwner
            doorRelease = this@DoorReleaseViewerFragment.doorRelease
        }
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        val screenName = "door release details viewer"
        ElnoRelApplication.analytics.setCurrentScreen(activity, screenName, null)

        Bundle().apply {
            putString("tab", "Reservation Activity Door Viewer Fragment")
            // The activity type's displayName is used as a string resource id, so the event holds
            // the localized name.
            putString("event", getString(doorRelease.type.displayName))
        }.let {
            AnalyticsTracker2.logEvent("DoorActivityViewerFragment", "DoorActivityViewerFragment", it)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Uses the binding set in onCreateView.
        binding.toolbar.setNavigationOnClickListener { onNavigationClick(it) }
    }

    private fun onNavigationClick(view: View) {
        parentFragmentManager.popBackStack()
    }
}
