/*
 * Hosts the account section as one Compose view with its own navigation graph, routing each
 * account sub-screen by a string route. onCreateView creates one NavHostController and passes
 * handleEvent as the screens' onEvent, so taps either navigate inside the graph or leave it
 * (support dialog, custom tab, sign-out, system settings). Each back-stack change is reported back
 * to set currentRoute and to show the host TabActivity's bottom bar only on "accountScreen".
 * currentRoute then decides whether activity and permission results are passed to WalletRouter.
 * Intents from the view model go through an activity-result launcher, and outside callers can push
 * a route through eventFlow.
 */
package com.elnorel.elnorel.feature.account

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.elnorel.elnorel.core.BaseFragment
import com.elnorel.elnorel.feature.account.account_details.AccountDetailsScreen
import com.elnorel.elnorel.feature.account.activity_messages.ActivityMessagesViewModel
import com.elnorel.elnorel.feature.account.appearance.AppearanceViewModel
import com.elnorel.elnorel.feature.account.away_message.AwayMessageScreen
import com.elnorel.elnorel.feature.account.away_message.AwayMessageViewModel
import com.elnorel.elnorel.feature.account.manage_virtual_fobs.ManageVirtualFobsScreen
import com.elnorel.elnorel.feature.account.my_pin.MyPinScreen
import com.elnorel.elnorel.feature.account.my_pin.MyPinViewModel
import com.elnorel.elnorel.feature.account.smart_locks.RalvaTiaScreen
import com.elnorel.elnorel.feature.account.smart_locks.RalvaTiaViewModel
import com.elnorel.elnorel.feature.account.support.SupportFragment
import com.elnorel.elnorel.feature.auth.signout.SignOutActivity
import com.elnorel.elnorel.feature.legacy.activities.TabActivity
import com.elnorel.elnorel.model.domain.analytics.ScreenId
import com.elnorel.elnorel.utils.TrackScreenViewEffect
import com.galvavel.tapsdk.wallet.WlWalletType
import com.galvavel.tapsdk.wallet.WalletRouter
import analytics.events.createComposeView
import analytics.events.openCustomTab
import theme.AppTheme
import appearance.AppearanceScreen
import callsettings.CallSettingsScreen
import feature.activitymessages.Screen
import logging3.AppLogger
import vehicles.VehiclesNavHost
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import org.koin.androidx.compose.koinViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class AccountPreferencesFragment : BaseFragment(null) {

    private val viewModel: AccountPreferencesViewModel by viewModel()
    /**
     * With replay 0, a route emitted while no collector is active is dropped, not queued, so
     * navigateToAccountDetails does nothing before the screen's LaunchedEffect starts collecting.
     * With one extra slot and DROP_OLDEST, tryEmit never fails. If two routes arrive before the
     * collector takes the first, only the newer one is navigated to.
     */
    private val eventFlow = MutableSharedFlow<String>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    /**
     * Stays null until the first back-stack effect runs. After that it mirrors the top route, such
     * as "manageVirtualFobs", for the result callbacks at the end of the class.
     */
    private var currentRoute: String? = null

    // Lets the view model react once a launched intent returns
    private val launcher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { _ ->
        viewModel.onIntentResult()
    }


    /**
     * Returns a ComposeView whose content is the nested NavHost, so the whole account section
     * lives inside this single fragment.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): ComposeView {
        return createComposeView {
            // The remembered controller survives recomposition and is the same instance that
            // handleEvent and the eventFlow collector navigate with, so all of them act on one
            // back stack.
            val navController = rememberNavController()
            // Starts collecting the view model's intent events on the view lifecycle, so launches
            // can reach the activity-result launcher.
            initObserver()
            AccountPreferencesScreen(
                onEvent = { event -> handleEvent(event, navController = navController) },
                navController = navController,
                onRouteChanged = { route ->
                    currentRoute = route
                }
            )
        }
    }

    @Composable
    private fun AccountPreferencesScreen(
        onEvent: (AccountDestination) -> Unit,
        navController: NavHostController,
        onRouteChanged: (String?) -> Unit = {}
    ) {
        AppTheme {
            // Navigate when a route is emitted
            LaunchedEffect(Unit) {
                // Keyed on Unit, this collector starts when the screen enters composition and runs
                // until it leaves. It is the only consumer of eventFlow.
                eventFlow.collect { route ->
                    navController.navigate(route)
                }
            }
            // Observe back stack
            val backStackEntry = navController.currentBackStackEntryAsState().value
            // Keyed on the current entry, so it reruns on every forward navigation and on every
            // pop.
            LaunchedEffect(backStackEntry) {
                val route = navController.currentDestination?.route
                // Logs each route change at error level.
                AppLogger.get().e("AccountPreferencesFragment", "Launched effect: currentRoute=$route")
                onRouteChanged(route)
                // A route of "myPin" hides the bottom bar, and returning to "accountScreen" shows
                // it again. A null route, before the graph has a destination, also shows it.
                if (route != "accountScreen" && route != null) {
                    setTabBarVisible(false)
                } else {
                    setTabBarVisible(true)
                }
            }

            NavGraph(
                navController = navController,
                onEvent = onEvent,
            )
        }
    }

    // NavHost: maps routes to screens
    @Composable
    fun NavGraph(
        navController: NavHostController,
        onEvent: (AccountDestination) -> Unit,
    ) {
        // Route strings here must match the ones handleEvent and navigateToAccountDetails pass.
        // Navigating to a route the graph lacks throws IllegalArgumentException.
        NavHost(
            navController = navController,
            startDestination = "accountScreen"
        ) {
            composable("accountScreen") {
                // AccountScreen, account details and call settings all receive the fragment's own
                // viewModel, so they share its state. The other routes get their view models from
                // Koin inside the destination.
                AccountScreen(
                    viewModel = viewModel,
                    consentViewModel = koinViewModel(),
                    modifier = Modifier.fillMaxSize(),
                    onEvent = onEvent
                )
            }
            composable("accountDetails") {
                // Screen-view tracking is done per destination, which the root route leaves out.
                TrackScreenViewEffect(ScreenId.ACCOUNT_DETAILS)
                AccountDetailsScreen(
                    viewModel = viewModel,
                    navController = navController
                )
            }
            composable("myPin") {
                val myPinViewModel = koinViewModel<MyPinViewModel>()
                TrackScreenViewEffect(ScreenId.ACCOUNT_MY_PIN)
                AppTheme {
                    val state by myPinViewModel.pinStateFlow.collectAsStateWithLifecycle()
                    MyPinScreen(
                        state = state,
                        events = myPinViewModel.eventFlow,
                        onAction = myPinViewModel::onEvent,
                        onBackClick = { navController.navigateUp() },
                    )
                }
            }
            composable("myVehicles") {
                // The vehicles flow brings its own nested NavHost. Its back callback pops this
                // graph back to the account screen.
                VehiclesNavHost(
                    modifier = Modifier.fillMaxSize(),
                    onNavigateBackToAccount = { navController.navigateUp() },
                )
            }
            composable("ralvaTia") {
                val ralvaTiaViewModel = koinViewModel<RalvaTiaViewModel>()
                TrackScreenViewEffect(ScreenId.ELSANIX_LOCK)
                AppTheme {
                    val state by ralvaTiaViewModel.stateFlow.collectAsStateWithLifecycle()
                    RalvaTiaScreen(
                        state = state,
                        eventFlow = ralvaTiaViewModel.eventFlow,
                        onEvent = ralvaTiaViewModel::onEvent,
                        onBack = { navController.navigateUp() },
                    )
                }
            }
            composable("activityMessages") {
                // This local viewModel shadows the fragment property within this destination only.
                val viewModel = koinViewModel<ActivityMessagesViewModel>()
                TrackScreenViewEffect(ScreenId.ACCOUNT_ACTIVITY_MESSAGES)
                Screen(
                    viewModel = viewModel,
                    onBackClicked = { navController.navigateUp() }
                )
            }
            composable("callScreen") {
                TrackScreenViewEffect(ScreenId.ACCOUNT_CALLS)
                CallSettingsScreen(
                    viewModel = viewModel,
                    navController = navController
                )
            }
            composable("awayMessage") {
                val awayMessageViewModel = koinViewModel<AwayMessageViewModel>()
                TrackScreenViewEffect(ScreenId.ACCOUNT_AWAY_MESSAGE)
                AppTheme {
                    val state by awayMessageViewModel.state.collectAsStateWithLifecycle()
                    AwayMessageScreen(
                        state = state,
                        onAction = awayMessageViewModel::onEvent,
                        onBackClick = { navController.navigateUp() }
                    )
                }
            }
            composable("appearance") {
                val appearanceViewModel = koinViewModel<AppearanceViewModel>()
                TrackScreenViewEffect(ScreenId.ACCOUNT_APPEARANCE)
                AppTheme {
                    val state by appearanceViewModel.colorMode.collectAsStateWithLifecycle()
                    AppearanceScreen(
                        state = state,
                        onBack = { navController.navigateUp() },
                        onColorMode = { colorMode ->
                            appearanceViewModel.setColorMode(nightMode = colorMode)
                        }
                    )
                }
            }
            composable("manageVirtualFobs") {
                AppTheme {
                    ManageVirtualFobsScreen(
                        onBack = { navController.navigateUp() }
                    )
                }
            }
        }
    }

    /**
     * Each in-graph branch pushes a route string onto the back stack. The others leave the graph:
     * a dialog, a custom tab, the sign-out activity or the system settings screen. A route string
     * changed here must also change in NavGraph.
     */
    private fun handleEvent(event: AccountDestination, navController: NavController) {
        when (event) {
            is AccountDestination.AccountDetailsScreen -> navController.navigate(
                "accountDetails"
            )

            is AccountDestination.MyPinScreen -> navController.navigate(
                "myPin"
            )

            is AccountDestination.MyVehiclesScreen -> navController.navigate(
                "myVehicles"
            )

            is AccountDestination.RalvaTiaScreen -> navController.navigate(
                "ralvaTia"
            )

            is AccountDestination.AwayMessageScreen -> navController.navigate(
                "awayMessage"
            )

            is AccountDestination.ActivityMessagesScreen -> navController.navigate(
                "activityMessages"
            )

            is AccountDestination.Calls -> navController.navigate(
                "callScreen"
            )

            is AccountDestination.ContactSupportEvent -> {
                // Shown on childFragmentManager, so the dialog belongs to this fragment rather
                // than to the activity.
                SupportFragment.newInstance().show(childFragmentManager, "SupportFragment")
            }

            is AccountDestination.PrivacyPolicyEvent -> {
                requireContext().openCustomTab("https://vendor.example/privacy-policy/")
            }

            is AccountDestination.TermsOfServiceEvent -> {
                requireContext().openCustomTab("https://vendor.example/terms-of-service/")
            }

            is AccountDestination.ManageDataCollection -> {

            }

            is AccountDestination.LogOutEvent -> {
                // Sign-out is handed to its own activity, and this fragment does no clean-up
                // itself.
                SignOutActivity.start(requireContext())
            }

            is AccountDestination.AppPermissions -> {
                // Builds a "package:<this app's package>" data URI, so Settings opens this app's
                // own App info page.
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                intent.data = Uri.fromParts("package", requireContext().packageName, null)
                startActivity(intent)
            }
            is AccountDestination.AppearanceScreen -> {
                navController.navigate("appearance")
            }

            is AccountDestination.ManageVirtualFobsScreen -> {
                navController.navigate("manageVirtualFobs")
            }
        }
    }

    /**
     * Does nothing when the fragment is detached (activity is null) or hosted by an activity other
     * than TabActivity. GONE removes the bar from layout rather than just hiding it.
     */
    private fun setTabBarVisible(isVisible: Boolean) {
        val activity = activity
        if (activity != null) {
            if (activity is TabActivity) {
                activity.setNavVisibility(if (isVisible) View.VISIBLE else View.GONE)
            }
        }
    }

    /**
     * repeatOnLifecycle cancels collection in onStop and restarts it in onStart, so no intent is
     * launched while the view is in the background.
     */
    private fun initObserver() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner
                .repeatOnLifecycle(Lifecycle.State.STARTED) {
                    viewModel.intentEvent.collect {
                        // Nothing is launched when the emitted value is null or take() yields
                        // null. The launcher calls viewModel.onIntentResult on return whatever the
                        // result code.
                        val intent: Intent? = it?.take()
                        if (intent != null) {
                            launcher.launch(intent)
                        }
                    }
                }
        }
    }

    /** Refetches the signed-in user, as TabActivity asks when it switches to the account tab. */
    fun refreshAccount() = viewModel.requestCurrentUserGql()

    /**
     * Navigation happens only if the screen's collector is active at that moment; otherwise the
     * emission is lost.
     */
    fun navigateToAccountDetails() {
        eventFlow.tryEmit("accountDetails")
    }

    /**
     * The result is passed to WalletRouter, limited to the Google Wallet type, only while the
     * virtual fob screen is on top. On any other route only the superclass handles it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (currentRoute == "manageVirtualFobs") {
            activity?.let { activity ->
                WalletRouter.handleActivityResult(
                    activity,
                    requestCode,
                    listOf(WlWalletType.GoogleWalletType)
                )
            }
        }
    }

    /**
     * Uses the same currentRoute gate as onActivityResult. A permission result that arrives after
     * the user has left "manageVirtualFobs" is not passed to WalletRouter.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (currentRoute == "manageVirtualFobs") {
            activity?.let { activity ->
                WalletRouter.onRequestPermissionsResult(
                    activity,
                    requestCode,
                    grantResults,
                    listOf(WlWalletType.GoogleWalletType)
                )
            }
        }
    }
}
