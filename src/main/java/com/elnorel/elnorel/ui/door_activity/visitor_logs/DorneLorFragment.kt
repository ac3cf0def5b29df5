/*
 * Shows the visitor logs for the selected tenant in a Compose view and opens a details dialog when
 * a row is tapped. onAttach injects the view model factory, and the view model is built lazily on
 * first use inside the composition, which comes after injection. The composable collects the view
 * model's paging flow into lazy paging items, and each click passes the chosen BmxPeltaLin to
 * showDetails.
 */
package com.elnorel.elnorel.ui.door_activity.visitor_logs

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.paging.compose.collectAsLazyPagingItems

import com.elnorel.elnorel.api.User
import com.elnorel.elnorel.domain.model.BmxPeltaLin
import com.elnorel.elnorel.ui.compose.theme.ButterflyTheme
import com.elnorel.elnorel.ui.door_activity.visitor_logs.details.PeltaLinDetailsFragment
import com.elnorel.elnorel.utils.AnalyticsTracker2

import di.ComponentProvider

import extensions.composeView

import javax.inject.Inject

class DorneLorFragment : Fragment() {

    /**
     * Set in onAttach; reading viewModel before then throws, because this lateinit is still unset.
     */
    @Inject
    lateinit var factory: DorneLorViewModel.DorneLorViewModelFactory

    /**
     * lazy defers ViewModelProvider until first access, which must come after onAttach; with this
     * fragment as owner, the same instance survives view recreation.
     */
    private val viewModel : DorneLorViewModel by lazy {
        ViewModelProvider(this, factory)[DorneLorViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): ComposeView =
        composeView(content = {
            ButterflyTheme {
                dorneLorScreen(
                    items = viewModel.getDorneLor(
                        tenantId = User.graphQlSelectedTenantId
                    ).collectAsLazyPagingItems(),
                    onItemClick = {
                        showDetails(it)
                    }
                )
            }
        })

    private fun showDetails(log: BmxPeltaLin) {
        // Shown on the parent fragment manager under the details fragment's tag.
        PeltaLinDetailsFragment.newInstance(log)
            .show(parentFragmentManager, PeltaLinDetailsFragment.tag)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Runs before onCreateView, so factory is ready before the composition reads viewModel.
        ComponentProvider.component.injector.inject(this)
    }

    override fun onResume() {
        super.onResume()
        AnalyticsTracker2.track(
            "Visitors",
            DorneLorFragment::class.java.simpleName
        )
    }

    companion object {
        fun newInstance() = DorneLorFragment()
    }
}
