/*
 * Shows the feedback guide screen. A help button records the request in the view model, opens
 * FeedbackActivity and closes the host activity. A home button only closes the host activity. The
 * view model is assigned in onActivityCreated, after onCreateView has set the click listeners, so
 * it must be set before any button is tapped.
 */
package com.elnorel.elnorel.legacy.feedback.ui

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.internal.StabilityInferred
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import viewmodel.FeedbackGuideViewModel
import com.elnorel.elnorel.R
import com.elnorel.elnorel.legacy.feedback.FeedbackActivity
import com.elnorel.elnorel.utils.Logger2

@StabilityInferred(parameters = 0)
class FeedbackGuideFragment : Fragment() {
    /**
     * Reading this before onActivityCreated runs throws UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: FeedbackGuideViewModel

    companion object {
        fun newInstance(): FeedbackGuideFragment {
            return FeedbackGuideFragment()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Scoped to this fragment, so the same instance is returned across configuration changes
        // until the fragment is finally destroyed.
        viewModel = ViewModelProviders.of(this).get(FeedbackGuideViewModel::class.java)
        Logger2.log("FeedbackGuideFragment", "onActivityCreated")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.feedback_guide_fragment, container, false)
        val help = view.findViewById<View>(R.id.bt_help)
        help.setOnClickListener { onHelpClicked(view, it) }

        val home = view.findViewById<View>(R.id.bt_home)
        home.setOnClickListener { onHomeClicked(it) }

        // The status bar padding is only needed from Lollipop on
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            val toolbarPadding = view.findViewById<View>(R.id.status_bar_padding)
            // The safe call skips hiding if the layout has no view with this id.
            toolbarPadding?.visibility = View.GONE
        }
        return view
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger2.log("FeedbackGuideFragment", "onDestroy")
    }

    private fun onHelpClicked(view: View, it: View?) {
        viewModel.onHelpRequested()
        startActivity(Intent(view.context, FeedbackActivity::class.java))
        // Finishing after starting FeedbackActivity removes the guide from the back stack, so Back
        // does not return to it.
        activity?.finish()
    }

    private fun onHomeClicked(it: View?) {
        activity?.finish()
    }
}
