/*
 * Shows the support flow as a full-screen bottom sheet: a Compose NavHost with FAQ, request list,
 * request details and new-request screens. The fragment arguments written by newInstance pick the
 * start route and an optional message tag for the new-request screen. Every screen reports where
 * to go through one callback that ends in handleNavigation, which dismisses the sheet, pops a
 * level or navigates to a route. The new-request screen sets a "fetch_requests" flag on the
 * previous back stack entry when it goes back; the request list reloads when it reads that flag as
 * true and removes the flag again when its effect is disposed.
 */
package com.elnorel.elnorel.feature.account.support

import android.content.ActivityNotFoundException
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Toast
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.foundation.background
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.rememberNestedScrollInteropConnection
import androidx.compose.ui.unit.dp
import androidx.core.net.toUri
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.elnorel.elnorel.R
import com.elnorel.elnorel.component.legacy.widget.FullScreenBottomSheetDialogFragment
import com.elnorel.elnorel.data.repository.AnalyticsRepository
import com.elnorel.elnorel.feature.account.support.screens.faq.FaqViewModel
import com.elnorel.elnorel.feature.account.support.screens.faq.FaqScreen
import com.elnorel.elnorel.feature.account.support.screens.new_request.NewRequestScreen
import com.elnorel.elnorel.feature.account.support.screens.new_request.NewRequestViewModel
import com.elnorel.elnorel.feature.account.support.screens.request_details.RequestDetailsViewModel
import com.elnorel.elnorel.feature.account.support.screens.request_list.RequestListScreen
import com.elnorel.elnorel.feature.account.support.screens.request_list.RequestListViewModel
import com.elnorel.elnorel.model.domain.analytics.EventId
import com.elnorel.elnorel.model.domain.analytics.ScreenId
import com.elnorel.elnorel.utils.TrackScreenViewEffect
import analytics.events.createComposeView
import logging.Logger2
import org.koin.android.ext.android.inject
import org.koin.androidx.compose.koinViewModel
import screens.request_details.RequestDetailsScreen
import theme.AppTheme
import app.theme.ButterflyThemeAccessor
import java.util.Date

/**
 * Hosts the whole support navigation inside one dialog; the navigation state lives in the
 * composition, not in the fragment.
 */
class SupportFragment : FullScreenBottomSheetDialogFragment() {

    private val analyticsRepository: AnalyticsRepository by inject()

    override fun getTheme(): Int = R.style.SupportBottomSheetTheme

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The transparent window background lets the rounded top corners drawn by the NavHost
        // modifier show through instead of a rectangular dialog frame.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // requestFeature only works before the window content is set, which is why it runs here,
        // before the view is returned.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return createComposeView { SupportContent() }
    }

    @Composable
    private fun SupportContent() {
        // One controller for the whole sheet; handleNavigation and the screens that pop or set
        // saved state all act on this same instance.
        val navController = rememberNavController()
        val onDestination: (SupportDestination?) -> Unit = {
            handleNavigation(navController, it)
        }
        // Back presses navigate one level up inside the support flow
        LaunchedEffect(Unit) {
            // Keyed on Unit, so this assignment happens once when the content first composes, and
            // a back press is then handled like a screen's own "go up" event.
            backPressCallback = { onDestination(SupportDestination.RootDestination) }
        }
        AppTheme {
            NavHostContent(navController, onDestination)
        }
    }

    @Composable
    private fun NavHostContent(
        navController: NavHostController,
        onDestination: (SupportDestination?) -> Unit
    ) {
        // With no "start_destination" argument the FAQ path is used, which is the same value
        // newInstance writes by default.
        NavHost(
            navController = navController,
            startDestination = arguments?.getString("start_destination")
                ?: SupportDestination.FaqDestination.path,
            modifier = Modifier
                .clip(shape = RoundedCornerShape(topStart = 40.dp, topEnd = 40.dp))
                .background(ButterflyThemeAccessor.colors.background.primary)
                .nestedScroll(rememberNestedScrollInteropConnection()),
            builder = {
                buildNavGraph(navController, onDestination)
            }
        )
    }

    /**
     * Registers the four routes. The details route takes its message and timestamp from path
     * segments, with the timestamp parsed as a Long.
     */
    private fun NavGraphBuilder.buildNavGraph(
        navController: NavHostController,
        onDestination: (SupportDestination?) -> Unit
    ) {
        composable(SupportDestination.FaqDestination.path) {
            // run makes the entry the receiver, so the entry-extension screens can read that
            // entry's own arguments.
            it.run {
                FaqDestination(onDestination)
            }
        }
        composable(SupportDestination.RequestsDestination.path) {
            it.run {
                RequestListDestination(navController, onDestination)
            }
        }
        composable(
            "support-details/{message}/{timestamp}",
            arguments = listOf(
                navArgument("message") { type = NavType.StringType },
                navArgument("timestamp") { type = NavType.LongType }
            ),
        ) {
            it.run {
                SupportDetailsDestination(onDestination)
            }
        }
        composable(SupportDestination.NewRequestDestination.path) {
            it.run {
                NewRequestDestination(navController, onDestination)
            }
        }
    }

    @Composable
    private fun NavBackStackEntry.FaqDestination(
        onDestination: (SupportDestination?) -> Unit
    ) {
        // koinViewModel uses the current ViewModelStoreOwner, which inside a NavHost is this back
        // stack entry, so the view model lives as long as the entry.
        val viewModel: FaqViewModel = koinViewModel()

        TrackScreenViewEffect(screenId = ScreenId.FAQ)

        val state by viewModel.uiState.collectAsStateWithLifecycle()
        FaqScreen(
            state = state,
            onFaqItemClicked = viewModel::onEvent,
            eventFlow = viewModel.events,
            onBackClick = onDestination,
            onResidentResourcesClick = { openResidentResourcesPage() }
        )
    }

    @Composable
    private fun RequestListDestination(
        navController: NavHostController,
        onDestination: (SupportDestination?) -> Unit
    ) {
        val viewModel: RequestListViewModel = koinViewModel()

        // Reads the flag from the list's own entry, defaulting to false. The whole value is null
        // if there is no current entry, and then the reload check below never passes.
        val fetchRequests = navController.currentBackStackEntry?.savedStateHandle
            ?.getStateFlow("fetch_requests", false)
            ?.collectAsStateWithLifecycle()

        // Keyed on the flag value, so the effect restarts whenever the flag changes. Example: the
        // new-request screen sets true and pops back, the list recomposes, sees true and fetches
        // once.
        DisposableEffect(fetchRequests?.value) {
            if (fetchRequests?.value == true) {
                viewModel.fetchRequests()
            }
            // Returned as this effect's dispose handler; it removes the flag from the entry that
            // was current when the effect started.
            FetchRequestsEffect(navController)
        }

        TrackScreenViewEffect(ScreenId.SUPPORT)

        val state by viewModel.state.collectAsStateWithLifecycle()
        RequestListScreen(state, onEvent = onDestination)
    }

    @Composable
    private fun NavBackStackEntry.SupportDetailsDestination(
        onDestination: (SupportDestination?) -> Unit
    ) {
        val viewModel: RequestDetailsViewModel = koinViewModel()
        val userName by viewModel.userNameFlow.collectAsStateWithLifecycle()
        // A missing message shows as an empty string.
        val requestMessage = arguments?.getString("message").orEmpty()
        // Bundle.getLong gives 0 for a missing key, so the current time is used only when the
        // entry has no arguments bundle at all.
        val timeStamp = arguments?.getLong("timestamp") ?: Date().time
        RequestDetailsScreen(requestMessage, timeStamp, userName, onDestination = onDestination)
    }

    @Composable
    private fun NavBackStackEntry.NewRequestDestination(
        navController: NavHostController,
        onDestination: (SupportDestination?) -> Unit
    ) {
        val viewModel: NewRequestViewModel = koinViewModel()

        // Qualified with the fragment because the receiver is a NavBackStackEntry, which has its
        // own arguments; the tag comes from newInstance, not from the route.
        val messageTag = this@SupportFragment.arguments?.getString("message_tag")
        // Keyed on the tag, so the prefix is applied once per tag value and not on every
        // recomposition.
        LaunchedEffect(messageTag, block = {
            messageTag?.also { viewModel.setPrefix(it) }
        })

        TrackScreenViewEffect(ScreenId.CONTACT_SUPPORT)

        val uiState by viewModel.uiState.collectAsStateWithLifecycle()
        NewRequestScreen(
            state = uiState,
            onNavigate = { destination ->
                when (destination) {
                    // Ask the request list to reload once it is shown again
                    is SupportDestination.RootDestination ->
                        navController.previousBackStackEntry?.savedStateHandle?.set("fetch_requests", true)
                    else -> {}
                }
                onDestination(destination)
            },
            onEvent = viewModel::onEvent
        )
    }

    /**
     * Example: null closes the sheet, RootDestination from the details screen pops back to the
     * list, and NewRequestDestination pushes its path.
     */
    private fun handleNavigation(navController: NavHostController, destination: SupportDestination?) {
        when (destination) {
            null -> dialog?.dismiss()
            is SupportDestination.RootDestination -> {
                // When the controller reports that nothing was popped, the sheet is dismissed
                // instead.
                if (!navController.popBackStack()) dialog?.dismiss()
            }
            else -> navController.navigate(destination.path)
        }
    }

    /**
     * Opens a fixed page in a Custom Tab. The analytics event is logged only after launchUrl
     * returns without throwing.
     */
    private fun openResidentResourcesPage() {
        try {
            CustomTabsIntent.Builder()
                .build()
                .launchUrl(requireContext(), "https://support.example/resources/resident/".toUri())
            analyticsRepository.logEvent2(EventId.FAQ_OPEN_WEBPAGE)
        } catch (e: IllegalStateException) {
            Logger2.error("SupportFragment", "Can't open resident resourse", e)
            Toast.makeText(requireContext(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show()
        } catch (e: ActivityNotFoundException) {
            Logger2.error("SupportFragment", "Can't open resident resourse", e)
            Toast.makeText(requireContext(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Passed back from the request list's DisposableEffect, so its dispose runs when that effect's
     * key changes or the list leaves composition.
     */
    private class FetchRequestsEffect(
        navController: NavHostController
    ) : DisposableEffectResult {
        // The list's own entry, current when the effect starts, since another screen may be
        // current by dispose time.
        private val savedStateHandle = navController.currentBackStackEntry?.savedStateHandle

        override fun dispose() {
            // Clears the flag from the list's entry, so it has to be set again before the next
            // reload.
            savedStateHandle?.remove<Boolean>("fetch_requests")
        }
    }

    companion object {
        /**
         * Both values travel in the fragment arguments, so they are read back from the same bundle
         * wherever the fragment is shown.
         */
        fun newInstance(
            startDestination: String = SupportDestination.FaqDestination.path,
            initialMessageTag: FragmentMessageTag? = null
        ) = SupportFragment().apply {
            arguments = Bundle().apply {
                putString("start_destination", startDestination)
                // The tag key is written only for a non-null tag, so NewRequestDestination reads
                // null and sets no prefix.
                initialMessageTag?.also { putString("message_tag", initialMessageTag.tag) }
            }
        }
    }
}
