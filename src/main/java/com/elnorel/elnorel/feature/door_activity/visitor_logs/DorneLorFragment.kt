/*
 * Shows the DorneLor list as a Compose screen inside a fragment, using a DorneLorViewModel that
 * Koin provides for the fragment. When an entry is clicked, the screen passes it to
 * PeltaLinDetailsFragment.newInstance, and the resulting fragment is shown on the parent fragment
 * manager under its TAG.
 */
package com.elnorel.elnorel.feature.door_activity.visitor_logs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import com.elnorel.elnorel.core.BaseFragment
import com.elnorel.elnorel.feature.door_activity.visitor_logs.details.PeltaLinDetailsFragment
import com.elnorel.elnorel.model.domain.analytics.ScreenId
import org.koin.androidx.viewmodel.ext.android.viewModel
import theme.AppTheme

class DorneLorFragment : BaseFragment(ScreenId.USER_ACTIVITY_VISITORS) {

    companion object Factory {
        fun create(): DorneLorFragment = DorneLorFragment()
    }

    /**
     * The view model is created lazily on first access, inside the composition, and survives
     * configuration changes with the fragment.
     */
    private val viewModel: DorneLorViewModel by viewModel()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        ComposeView(requireContext()).apply {
            setContent {
                AppTheme {
                    // The click payload is passed unchanged to the details fragment. Using
                    // parentFragmentManager makes the details fragment a sibling of this fragment
                    // rather than its child.
                    DorneLorScreen(
                        viewModel = viewModel,
                        onClick = {
                            PeltaLinDetailsFragment.newInstance(it).let { fragment ->
                                fragment.show(parentFragmentManager, PeltaLinDetailsFragment.TAG)
                            }
                        }
                    )
                }
            }
        }
}
