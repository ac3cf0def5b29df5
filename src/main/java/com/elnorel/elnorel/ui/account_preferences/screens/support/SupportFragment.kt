/*
 * Shows the support area as a full-screen bottom sheet whose content is a Compose navigation graph
 * with four screens: an FAQ start screen, a request list, the details of one request and a
 * new-request form. Every screen reports navigation through one shared onNavigate lambda, which
 * navigates forward, pops the back stack, or dismisses the dialog once nothing is left to pop.
 * Each screen's view model comes from one Dagger component through a factory and is scoped to that
 * screen's back-stack entry. The form and the list share a "fetch_requests" flag in the list
 * entry's saved state, so the list reloads after a request is sent.
 */
package com.elnorel.elnorel.ui.account_preferences.screens.support

import android.content.ActivityNotFoundException
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Toast
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.foundation.background
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.rememberNestedScrollInteropConnection
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.elnorel.elnorel.R
import com.elnorel.elnorel.ui.account_preferences.screens.support.screens.faq.FaqScreen
import com.elnorel.elnorel.ui.account_preferences.screens.support.screens.faq.FaqViewModel
import com.elnorel.elnorel.ui.account_preferences.screens.support.screens.new_request.NewRequestScreen
import com.elnorel.elnorel.ui.account_preferences.screens.support.screens.new_request.NewRequestViewModel
import com.elnorel.elnorel.ui.account_preferences.screens.support.screens.request_details.RequestDetailsScreen
import com.elnorel.elnorel.ui.account_preferences.screens.support.screens.request_details.RequestDetailsViewModel
import com.elnorel.elnorel.ui.account_preferences.screens.support.screens.request_list.RequestListScreen
import com.elnorel.elnorel.ui.account_preferences.screens.support.screens.request_list.RequestListViewModel
import com.elnorel.elnorel.ui.compose.theme.AppTheme
import com.elnorel.elnorel.utils.logEvent
import com.elnorel.elnorel.utils.sendFirebaseEventEffect
import com.elnorel.elnorel.widgets.FullScreenBottomSheetDialogFragment
import di.DaggerSupportComponent
import extensions.composeView
import logging.Logger
import styles.AppStyles
import java.util.Date

/**
 * Created through createFragment; the whole support UI is built in onCreateView as Compose
 * content, with no XML layout.
 */
class SupportFragment : FullScreenBottomSheetDialogFragment() {

    override fun getTheme() = R.style.SupportBottomSheetTheme

    companion object {
        fun createFragment() = SupportFragment()
    }

    /**
     * Opens the resident resources page in a Custom Tab; the analytics event is logged only after
     * launchUrl returns without throwing.
     */
    private fun openResidentResources() {
        try {
            CustomTabsIntent.Builder()
                .build()
                .launchUrl(requireContext(), Uri.parse("https://resources.example/resident/"))
            logEvent("faq_open_weblink")
        } catch (t: IllegalStateException) {
            // requireContext throws IllegalStateException when the fragment has no attached
            // context; the failure is logged and a short toast is shown.
            Logger.error("SupportFragment", "Can't open resident resourse", t)
            Toast.makeText(requireContext(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show()
        } catch (t: ActivityNotFoundException) {
            // ActivityNotFoundException means no app on the device can handle the link; it is
            // handled the same way as the detached case.
            Logger.error("SupportFragment", "Can't open resident resourse", t)
            Toast.makeText(requireContext(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The transparent window background lets the rounded top corners drawn by the NavHost
        // modifier show through instead of a rectangular window.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Window.requestFeature must be called before the window's content is set, so the no-title
        // request is made while the view is still being created.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)

        return composeView {
            val navController = rememberNavController()

            // A null action dismisses the sheet outright. Idle acts as "back": it pops one entry,
            // and when popBackStack returns false because only the FAQ start entry remains, the
            // dialog is dismissed instead. Any other action navigates to its route, so that route
            // must be registered in the NavHost below or navigate throws.
            val onNavigate: (SupportAction?) -> Unit = {
                if (it == null) dialog?.dismiss()
                else {
                    when (it) {
                        is SupportAction.Idle -> {
                            if (!navController.popBackStack()) dialog?.dismiss()
                        }
                        else -> navController.navigate(it.route)
                    }
                }
            }

            // Because the effect is keyed on Unit, the callback is registered once when this
            // content enters composition, not on every recomposition; whatever invokes it is
            // treated as an Idle back step.
            LaunchedEffect(Unit) {
                setNavigationCallback {
                    onNavigate(SupportAction.Idle)
                }
            }

            // The factories below call into this component only when a back-stack entry has no
            // stored view model yet.
            val component = DaggerSupportComponent.builder().build()

            AppTheme {
                // Bridges Compose nested scrolling to the view system, so scrolling inside a
                // screen cooperates with the surrounding bottom sheet.
                val nestedScrollConnection = rememberNestedScrollInteropConnection()
                // The FAQ route is the start destination, so it is the bottom of the back stack
                // and the entry whose Idle pop fails and closes the dialog.
                NavHost(
                    navController = navController,
                    startDestination = SupportAction.Failed.route,
                    modifier = Modifier
                        .clip(RoundedCornerShape(topStart = 40.dp, topEnd = 40.dp))
                        .background(AppStyles.current.colors.background)
                        .nestedScroll(nestedScrollConnection)
                ) {
                    composable(SupportAction.Failed.route) {
                        // The factory ignores modelClass and always returns the component's FAQ
                        // view model; the unchecked cast holds only because the declared variable
                        // type matches. Every destination repeats this pattern.
                        val viewModel: FaqViewModel = viewModel(factory = object : ViewModelProvider.Factory {
                            @Suppress("UNCHECKED_CAST")
                            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                                return component.faqViewModel() as T
                            }
                        })

                        sendFirebaseEventEffect("FAQ")
                        val state by viewModel.state.collectAsStateWithLifecycle()
                        FaqScreen(
                            state = state,
                            eventFlow = viewModel.eventFlow,
                            onEvent = viewModel::onEvent,
                            onNavigate = onNavigate,
                            openResources = { openResidentResources() }
                        )
                    }

                    composable(SupportAction.RequestList.route) {
                        val viewModel: RequestListViewModel = viewModel(factory = object : ViewModelProvider.Factory {
                            @Suppress("UNCHECKED_CAST")
                            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                                return component.requestListViewModel() as T
                            }
                        })

                        // Set by the new-request screen when the list has to be reloaded
                        val hasChanges = navController.currentBackStackEntry?.savedStateHandle
                            ?.getStateFlow("fetch_requests", false)
                            ?.collectAsStateWithLifecycle()

                        // The effect is keyed on the flag's value, so it reruns whenever the value
                        // changes. For example, the user opens the form from this list, sends a
                        // request and goes back; the flag is now true on this entry, the list
                        // recomposes, and fetchRequests runs once.
                        DisposableEffect(hasChanges?.value) {
                            if (hasChanges?.value == true) viewModel.fetchRequests()

                            onDispose {
                                // Here, it is this destination's NavBackStackEntry. Removing the
                                // flag when the effect is disposed (on a key change or when the
                                // screen leaves composition) keeps a stored true from causing
                                // another reload later.
                                it.savedStateHandle.remove<Boolean>("fetch_requests")
                            }
                        }
                        sendFirebaseEventEffect("Support")

                        val requests by viewModel.requests.collectAsStateWithLifecycle()
                        RequestListScreen(
                            state = requests,
                            onNavigate = onNavigate
                        )
                    }

                    // The details route is a literal pattern with a string message and a long
                    // timestamp, so any action that navigates here must build a matching path.
                    composable(
                        route = "support-details/{message}/{timestamp}",
                        arguments = listOf(
                            navArgument("message") { type = NavType.StringType },
                            navArgument("timestamp") { type = NavType.LongType }
                        )
                    ) { backStackEntry ->
                        val message = backStackEntry.arguments?.getString("message")
                        // Bundle.getLong returns 0 for a missing key, so the Date().time fallback
                        // below applies only when the arguments bundle itself is null; a bundle
                        // without a timestamp yields 0.
                        val timestamp = backStackEntry.arguments?.getLong("timestamp")

                        val viewModel: RequestDetailsViewModel = viewModel(factory = object : ViewModelProvider.Factory {
                            @Suppress("UNCHECKED_CAST")
                            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                                return component.requestDetailsViewModel() as T
                            }
                        })

                        // The message and timestamp come from the route; only the comments come
                        // from this view model.
                        val commentsState = viewModel.comments.collectAsStateWithLifecycle()

                        RequestDetailsScreen(
                            message = message ?: "",
                            timestamp = timestamp ?: Date().time,
                            commentsState = commentsState.value,
                            onNavigate = onNavigate
                        )
                    }

                    composable(SupportAction.NewRequest.route) {
                        val viewModel: NewRequestViewModel = viewModel(factory = object : ViewModelProvider.Factory {
                            @Suppress("UNCHECKED_CAST")
                            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                                return component.newRequestViewModel() as T
                            }
                        })

                        sendFirebaseEventEffect("Contact Support")
                        NewRequestScreen(
                            state = viewModel.state.collectAsStateWithLifecycle().value,
                            onNavigate = {
                                // Ask the list screen to reload once this screen is left
                                if (it is SupportAction.Idle) {
                                    // The flag is written to the entry below this form, which is
                                    // the list when the form was opened from it. It must be
                                    // written before onNavigate pops, because after the pop
                                    // previousBackStackEntry no longer refers to that entry.
                                    navController.previousBackStackEntry?.savedStateHandle
                                        ?.set("fetch_requests", true)
                                }
                                onNavigate(it)
                            },
                            onEvent = viewModel::onEvent
                        )
                    }
                }
            }
        }
    }
}
