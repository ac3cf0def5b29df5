/*
 * Runs the home tab screen. It shows one list built from the view model's device-list flow (access
 * points, elevators, smart locks and an optional extra card), plus a shortcuts row and a banner
 * drawn in Compose views, and it sends taps on list items to a detail sheet for each item type.
 * The tenant and Sollavia callbacks fill the tenant, building and thermostatInfo fields, which
 * createShortCuts and updateBuildingContact read later when their observers fire. onCreateView
 * builds the binding and adapter, onViewCreated then wires every observer to the view lifecycle,
 * and onDestroyView drops the binding. Bluetooth and permission prompts go through Dexter, an
 * injected permission requester and an activity-result launcher. View-model error events become
 * bottom sheets whose buttons call hideLoading.
 */
package com.elnorel.elnorel.feature.hometab

import app.bmx.AccessItem
import app.bmx.SaltoLock
import app.error4.ErrorAction as AlertEvent2
import app.analytics.AnalyticsTracker as ScreenTracker
import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.SearchView
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import yale.ble.BluetoothState as AccessAlertState
import yale.ble.BluetoothResult
import com.elnorel.elnorel.R
import com.elnorel.elnorel.component.bottom_sheet.BmxLearnMoreBottomSheetModal
import com.elnorel.elnorel.component.bottom_sheet.ConfigurableBottomSheet
import com.elnorel.elnorel.component.bottom_sheet.LoadingBottomSheet
import com.elnorel.elnorel.core.BaseFragment
import com.elnorel.elnorel.data.repository.AnalyticsRepository
import com.elnorel.elnorel.data.repository.UserRepository
import com.elnorel.elnorel.feature.sollavia_lock_details.SollaviaLockDetailsBottomSheetFragment
import com.elnorel.elnorel.feature.help.ReportIssueActivity
import com.elnorel.elnorel.feature.lorneno.fob.LornenoFobActivity
import com.elnorel.elnorel.feature.lorneno.lock_details.LornenoLockDetailsBottomSheetFragment
import com.elnorel.elnorel.feature.legacy.activities.TabActivity
import com.elnorel.elnorel.feature.legacy.keys.deliverypass.ui.DeliveryPassUiUtil
import com.elnorel.elnorel.legacy.keys.generatekey.GenerateKeyActivity
import com.elnorel.elnorel.feature.thermostat.ThermostatActivity
import com.elnorel.elnorel.feature.yale_lock_details.YaleLockDetailsBottomSheetFragment
import com.elnorel.elnorel.integration.SollaviaProvider
import com.elnorel.elnorel.integration.SollaviaSyncResult
import com.elnorel.elnorel.model.domain.BmxAccessPoint
import com.elnorel.elnorel.model.domain.BmxAccessPointCapability
import com.elnorel.elnorel.model.domain.BmxBuilding
import com.elnorel.elnorel.model.domain.BmxBuildingCapability
import com.elnorel.elnorel.model.domain.BmxDevice
import com.elnorel.elnorel.model.domain.BmxElevator
import com.elnorel.elnorel.model.domain.BmxSmartLock
import com.elnorel.elnorel.model.domain.BmxTenant
import com.elnorel.elnorel.domain.model.PartnersIntegration
import com.elnorel.elnorel.model.domain.YaleSmartLockDetails
import com.elnorel.elnorel.model.domain.analytics.EventId
import com.elnorel.elnorel.model.domain.analytics.ScreenId
import com.elnorel.elnorel.model.domain.isSollavia
import com.elnorel.elnorel.model.domain.isLorneno
import com.elnorel.elnorel.model.domain.isYale
import com.elnorel.elnorel.model.domain.toBmxSmartLock
import com.elnorel.elnorel.model.dto.APUErrorCause
import com.elnorel.elnorel.model.dto.ThermostatInfo
import com.elnorel.elnorel.model.dto.UserRole
import com.elnorel.elnorel.utils.BlePermissionPromptHelper
import com.elnorel.elnorel.utils.PermissionUtils
import com.elnorel.elnorel.utils.SharedPreferencesUtil
import com.elnorel.elnorel.utils.network.ConnectionType
import com.google.android.material.snackbar.Snackbar
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.DexterError
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import app.support.PermissionsManager as PermissionRequester
import app.support.TenantHolder
import analytics.events.createComposeView
import app.databinding.HomeTabFragmentBinding as HomeTabBinding
import widgets.DividerItemDecoration as DrawableDivider
import app.sollavia.BooleanCallback as SollaviaEnableListener
import app.sollavia.SollaviaStatus
import app.sollavia.ResultListener as SollaviaStatusListener
import app.sollavia.TenantCallback as TenantListener
import app.hometab.shortcuts.HomeTabShortcutsSection
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import logging3.AppLogger
import network.NetworkMonitor
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import permissions.PermissionSets
import app.auth.config.SharedPreferencesUtil2 as PreferencesHelper
import androidx.lifecycle.asFlow
import bottomsheet.BottomSheetVisibility
import app.rate.RateAppHelper
import theme.AppTheme
import theme.BmxTheme

/**
 * Registered as several listeners at once: onTenant and the two onResult overloads (Boolean and
 * SollaviaStatus) come from the tenant and Sollavia interfaces, and onRefresh comes from the swipe
 * layout. KoinComponent is what lets the by inject() fields below resolve.
 */
class HomeTabFragment : BaseFragment(null), TenantListener, SollaviaEnableListener, SollaviaStatusListener,
    SwipeRefreshLayout.OnRefreshListener, KoinComponent {

    /**
     * Set in onCreateView and set back to null in onDestroyView. requireBinding throws while it is
     * null, so any code that can run outside the view's life must use binding? instead.
     */
    private var binding: HomeTabBinding? = null
    private val analyticsRepository: AnalyticsRepository by inject()
    /**
     * Created in onCreateView. Any callback that touches it, such as onResult(SollaviaStatus) or
     * setEditMode from onStop, must run after that point, because reading a lateinit before it is
     * assigned throws.
     */
    internal lateinit var mAdapter: HomeTabAccessAdapter
    /**
     * Only onTenant writes tenant and building. createShortCuts, openThermostat,
     * updateBuildingContact, saltoCard and canProgramLornenoFobs all read them, and treat null as
     * "feature off".
     */
    private var tenant: BmxTenant? = null
    /**
     * Written only by setThermostatInfo from the view model's thermostat flow. createShortCuts
     * copies it into a local before building the Compose content.
     */
    private var thermostatInfo: ThermostatInfo? = null

    private val sollaviaProvider: SollaviaProvider by inject()
    private val blePermissionHelper: BlePermissionPromptHelper by inject()
    private val userRepository: UserRepository by inject()
    private val networkMonitor: NetworkMonitor by inject()
    private var building: BmxBuilding? = null
    /**
     * Assigned in onCreateView. It holds the one-time tap-to-unlock prompt flag, the BLE reminder
     * counter and the "dont_remind_lock_door" choice.
     */
    private lateinit var defaultPrefs: SharedPreferences
    private val permissionRequester: PermissionRequester by inject()
    private val sharedPrefsUtil: SharedPreferencesUtil by inject()
    /**
     * The last full list sent to the adapter, extra card included. It is re-submitted when the
     * search text is cleared, which undoes any filtering.
     */
    private var accessPoints: List<AccessItem> = ArrayList()
    private val analyticsTracker: ScreenTracker by inject()
    /**
     * requestTapToUnlockPermissions sets this to true just before the system permission dialog
     * opens. The next onResume reads it once, resets it and skips its network refresh.
     */
    private var pendingPermissionReturn = false

    val viewModel: HomeTabViewModel by viewModel()
    private var snackbar: Snackbar? = null
    /**
     * Only the access points that have the VirtualKeys capability, rebuilt on each device-list
     * emission and emptied by clearAccessPoints. A copy of it is handed to the visitor-key screen.
     */
    private var keyList: ArrayList<BmxAccessPoint> = arrayListOf()
    /**
     * Lazy because resources can only be read once the fragment is attached, not while the fields
     * are first set up.
     */
    private val editLabel: String by lazy { resources.getString(R.string.home_screen_edit) }
    private val doneLabel: String by lazy { resources.getString(R.string.done) }

    /**
     * Only calls super. All setup happens in onCreateView and onViewCreated.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    /**
     * Registered as a field so the launcher exists before the fragment starts, as the result API
     * requires. checkBluetoothEnabled launches it when the adapter is off. RESULT_OK means the
     * user turned Bluetooth on; any other result, including backing out, marks unlock unavailable.
     */
    private val bluetoothLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val isEnabled = result.resultCode == Activity.RESULT_OK
        AppLogger.coreLogger.logInfo(TAG, "Bluetooth Setting has been enabled: $isEnabled")
        viewModel.setUnlockAvailable(isEnabled)
    }
    /**
     * These fields feed the shortcuts, the building contact button, the thermostat launch and the
     * Lorneno admin check.
     */
    override fun onTenant(bmxTenant: BmxTenant) {
        tenant = bmxTenant
        building = bmxTenant.building
        // This does not rebuild the shortcuts or the contact button itself. Those are refreshed
        // when the tenantSelectedLiveData collector, the thermostat flow or the roles flow emit
        // next, and they then read the fields set just above.
        viewModel.onTenantChanged(bmxTenant)

    }
    /**
     * Only a true result starts the permission flow, with isSollavia set to true. A false result
     * does nothing.
     */
    override fun onResult(enabled: Boolean) {
        if(enabled) {
            requestTapToUnlockPermissions(true)
        }

    }

    /**
     * If enabled, the Sollavia row shows Ready. If not enabled, a non-empty message is shown as a
     * toast, and a missing message is only logged, leaving the row state unchanged here.
     */
    override fun onResult(sollaviaStatus: SollaviaStatus) {
        sollaviaStatus?.let {
            if (it.enabled) {
                mAdapter.setTapToUnlockState(SollaviaTapToUnlockRowState.Ready)
                AppLogger.coreLogger.logInfo(TAG, "Sollavia Registration Enabled")
            } else {
                val message = it.message
                if (message.isNullOrEmpty()) {
                    AppLogger.coreLogger.logVerbose(TAG, "onSollaviaEnabled: enabled=false, no message (RegisteredNoKeys path; row state managed via tapToUnlockUiEffect)")
                } else {
                    Toast.makeText(requireContext(), "Error: $message", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Setting lifecycleOwner lets data-binding expressions in the layout follow the view's
        // lifecycle rather than the fragment's.
        val newBinding = HomeTabBinding.inflate(inflater, container, false).apply {
            lifecycleOwner = viewLifecycleOwner
        }
        binding = newBinding
        // The adapter's holder binder passes untyped arguments, which are cast to View, AccessItem
        // and Int before onAccessItemClicked picks a detail sheet by item type.
        mAdapter = HomeTabAccessAdapter(activity, viewModel).apply { setHolderBinder { v, item, position -> onAccessItemClicked(v as View, item as AccessItem, position as Int) } }
        defaultPrefs = PreferencesHelper.getDefaultPreferences(requireContext())

        // Safe to use requireBinding here only because binding was assigned two lines above.
        return requireBinding.root
    }

    /**
     * Clears the keep-screen-on flag, which the accessState observer may have set during a
     * request. Dropping snackbar makes the next view build a new one on its own coordinatorLayout.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        snackbar = null
        binding = null
    }

    /**
     * The search is cleared first so the refreshed list appears unfiltered. When the swipe layout
     * is disabled (edit mode, unlock unavailable, or an emptied list), the call only stops the
     * spinner and asks nothing from the network.
     */
    override fun onRefresh() {
        clearSearchQuery()
        if (requireBinding.swipeRefreshLayout.isEnabled) {
            viewModel.refreshAccessPointsFromNetwork()
            (activity as? TabActivity)?.refreshUnitLabel()
        } else {
            requireBinding.swipeRefreshLayout.isRefreshing = false
        }
    }

    /**
     * Permission state is pushed on every resume, because the user can change it in system
     * settings while the app is away. The deep link is checked before the early return, so a
     * return from the permission dialog can still open it.
     */
    override fun onResume() {
        super.onResume()
        viewModel.setBlePermissionsGranted(hasAllPermissions())
        viewModel.setTabVisible(true)

        checkMaintenanceAiDeepLink()

        // Returning from the permission dialog: skip the refresh once.
        if (pendingPermissionReturn) {
            AppLogger.coreLogger.logInfo(TAG, "onResume: skipping refresh (returning from permission dialog)")
            pendingPermissionReturn = false
            return
        }

        // On a normal resume the list is reloaded from the network. Its results arrive through
        // deviceListEventFlow, which startObserving collects.
        viewModel.refreshAccessPointsFromNetwork()

    }

    /**
     * Leaving edit mode here means the label reads edit again on return, and TabActivity
     * recomputes its default tab.
     */
    override fun onStop() {
        super.onStop()
        viewModel.setTabVisible(false)
        setEditMode(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Results from the building BLE prompt arrive under this key. A "primary_button" action
        // asks for the Bluetooth permission set with no rationale, and onPermissionDenied records
        // an explicit deny when the request is refused.
        childFragmentManager.setFragmentResultListener(BUILDING_BLE_PROMPT_REQUEST, viewLifecycleOwner) { _, bundle ->
            when (bundle.getString("action")) {
                "primary_button" -> permissionRequester.requestPermissions(
                    permissions = PermissionSets.INSTANCE.bluetoothPermissions as Set<String>,
                    showRationale = false
                ) { granted -> onPermissionDenied(granted) }
            }
        }
        // Whenever the adapter reports that permissions are needed, onPermissionsRequested lets
        // the helper decide whether to show the prompt sheet.
        mAdapter.setUpdateCallback { onPermissionsRequested() }
        // The recycler view gets its adapter before the observers start, so the first list
        // emission has somewhere to go. loadInitialData runs after startObserving so the list
        // flows are already collected when the lock is observed.
        setupRecyclerView()
        observeLearnMore()
        startObserving()
        observeBleEnabled()
        loadInitialData()
        setupSearchAndClicks()
        observeBanners()
    }

    /**
     * Switches the adapter's enabled (reorder) mode. Turning it on clears the search and disables
     * swipe-to-refresh. Turning it off does not re-enable swiping here; stopRefreshing or the
     * unlockAvailable observer does that later.
     */
    fun setEditMode(isOn: Boolean) {
        mAdapter.setEnabled(isOn)
        if (isOn) {
            clearSearchQuery()
            requireBinding.swipeRefreshLayout.isEnabled = false
            requireBinding.labelEdit.text = doneLabel
        } else {
            requireBinding.labelEdit.text = editLabel
            (activity as? TabActivity)?.computeDefaultTab()
        }
    }

    /**
     * Throws NullPointerException before onCreateView and after onDestroyView, so every caller
     * must be sure the view still exists.
     */
    private val requireBinding: HomeTabBinding
        get() = binding!!


    private fun setupRecyclerView() {
        // Attaching the adapter's ItemTouchHelper is what lets rows be dragged in edit mode.
        mAdapter.getItemTouchHelper().attachToRecyclerView(requireBinding.rvAccessPoints)
        requireBinding.swipeRefreshLayout.setOnRefreshListener(this)
        val dividerDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.rv_divider)
        // The non-null assertion means a missing rv_divider drawable throws at setup. The 1 is
        // passed through to the divider as given.
        val divider = DrawableDivider(dividerDrawable!!, 1)
        val rv = requireBinding.rvAccessPoints
        rv.adapter = mAdapter
        rv.layoutManager = LinearLayoutManager(requireActivity())
        rv.addItemDecoration(divider)
    }

    private fun setupSearchAndClicks() {
        // Tapping the label flips edit mode based on the adapter's current state. The settings
        // button opens the system wireless settings.
        requireBinding.labelEdit.setOnClickListener { setEditMode(!mAdapter.isEnabled()) }
        requireBinding.buttonSettings.setOnClickListener { startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS)) }
        requireBinding.searchBox.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(text: String?): Boolean {
                // Non-empty text goes through the adapter's filter. Null or empty text puts back
                // the full accessPoints list, so clearing the box undoes the filter without a new
                // request.
                if (text != null && text.isNotEmpty()) {
                    mAdapter.filter.filter(text)
                } else {
                    mAdapter.submitList(accessPoints)
                }
                // Returning false leaves the SearchView's default handling in place.
                return false
            }

            override fun onQueryTextSubmit(query: String?): Boolean = false
        })
        // Makes the search field's underline plate transparent, if the view is found.
        requireBinding.searchBox.findViewById<View>(androidx.appcompat.R.id.search_plate)?.setBackgroundColor(resources.getColor(android.R.color.transparent))
    }

    private fun observeBanners() {
        // The safe call means nothing happens if the layout has no banner_compose_view.
        requireBinding.root.findViewById<ComposeView>(R.id.banner_compose_view)?.setContent {
            AppTheme {
                // Collected with the lifecycle, so banner updates stop while the view is below
                // STARTED.
                val banner by viewModel.currentBanner.collectAsStateWithLifecycle()
                // Keyed on the banner value, so the "shown" report for the maintenance onboarding
                // banner runs once each time that banner becomes current, not on every
                // recomposition.
                LaunchedEffect(banner) {
                    if (banner is HomeTabBanner.MaintenanceAIOnboarding) viewModel.onMaintenanceAiBannerShown()
                }
                // Cross-fades between banners over 300 ms and animates the size change over the
                // same 300 ms. The None banner renders nothing, which collapses the area.
                AnimatedContent(
                    targetState = banner,
                    transitionSpec = {
                        (fadeIn(animationSpec = tween(300)) togetherWith
                            fadeOut(animationSpec = tween(300))) using
                            SizeTransform { _, _ ->
                                tween(300)
                            }
                    },
                    label = "home_tab_banner",
                ) { currentBanner ->
                    if (currentBanner !is HomeTabBanner.None) {
                        Box(
                            modifier = Modifier.padding(
                                start = BmxTheme.tokens.spacing.medium,
                                top = BmxTheme.tokens.spacing.medium,
                                end = BmxTheme.tokens.spacing.medium,
                            )
                        ) {
                            // The secondary action dismisses the banner in the view model. The
                            // primary action goes through onBannerClicked, which decides by banner
                            // type.
                            currentBanner.Content(
                                secondaryAction = viewModel::onBannerDismissed,
                                primaryAction = { onBannerClicked(currentBanner) }
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Only ProfilePhoto (handled by TabActivity) and MaintenanceAIOnboarding (marked started, then
     * the web view opens) react to a click. Any other banner type does nothing.
     */
    private fun onBannerClicked(banner: HomeTabBanner) {
        if (banner is HomeTabBanner.ProfilePhoto) {
            (activity as? TabActivity)?.handleBannerAction()
        } else if (banner is HomeTabBanner.MaintenanceAIOnboarding) {
            viewModel.onMaintenanceAiGetStarted()
            showMaintenanceAi()
        }
    }

    private fun clearSearchQuery() {
        // The box is visible only when moreThanTenDevicesLiveData is true. Setting an empty query
        // without submitting fires onQueryTextChange with empty text, which restores the full
        // list.
        if (requireBinding.searchBox.visibility == View.VISIBLE) {
            requireBinding.searchBox.setQuery("", false)
            requireBinding.searchBox.clearFocus()
        }

    }

    /**
     * Called after each list emission and whenever syncing turns false. It always stops the
     * spinner, and it re-enables the swipe layout if something had disabled it.
     */
    private fun stopRefreshing() {
        requireBinding.swipeRefreshLayout.isRefreshing = false
        if (!requireBinding.swipeRefreshLayout.isEnabled) {
            enableDisableSwipeToRefresh(true)
        }
    }

    private fun enableDisableSwipeToRefresh(isEnabled: Boolean) {
        // Posts the change on the main dispatcher. Using binding? rather than requireBinding means
        // a view destroyed in the meantime is skipped instead of throwing.
        MainScope().launch {
            binding?.swipeRefreshLayout?.isEnabled = isEnabled
        }

    }

    /**
     * The empty state. Swiping is disabled, virtual keys are dropped, an empty list is submitted,
     * and the "no items" label replaces the list until the list collector shows it again.
     */
    private fun clearAccessPoints() {
        requireBinding.swipeRefreshLayout.isEnabled = false
        keyList.clear()
        mAdapter.submitList(ArrayList())
        requireBinding.rvAccessPoints.visibility = View.GONE
        requireBinding.labelNoItems.visibility = View.VISIBLE

    }

    /**
     * The shortcut path: the view model records the opening, then the same duplicate-guarded show
     * runs as for the banner.
     */
    private fun openMaintenanceAi() {
        viewModel.onAiShortcutOpened()
        showMaintenanceAi()
    }

    private fun showMaintenanceAi() {
        // The tag lookup stops a second web view from being stacked. Analytics is recorded only
        // when a new one is actually shown.
        val existingWebView = childFragmentManager.findFragmentByTag("MaintenanceAiWebview")
        if (existingWebView == null) {
            MaintenanceAiWebview().show(childFragmentManager, "MaintenanceAiWebview")
            analyticsTracker.trackScreen(ScreenId.MAINTENANCE_AI_LAUNCHED, HomeTabFragment::class.java)
        }
    }

    private fun checkMaintenanceAiDeepLink() {
        // The extras are read from the host activity's intent. A host that is not TabActivity ends
        // the check.
        val intent = (activity as? TabActivity)?.intent ?: return
        if (!intent.getBooleanExtra("open_maintenance_ai", false)) return
        val maintenanceUrl = intent.getStringExtra("extra_maintenance_url")
        AppLogger.coreLogger.logInfo(TAG, "Maintenance AI deep link: url=$maintenanceUrl")
        // Both extras are removed before any other check, so later onResume calls do not open the
        // web view again. For example, with open_maintenance_ai true and no URL, the extras are
        // cleared, the AI is marked seen and the plain showMaintenanceAi path runs.
        intent.removeExtra("open_maintenance_ai")
        intent.removeExtra("extra_maintenance_url")
        // If a web view is already open, the link is used up without marking anything or opening a
        // second one.
        if (childFragmentManager.findFragmentByTag("MaintenanceAiWebview") != null) return
        viewModel.markMaintenanceAiSeen()
        // A non-empty URL from a push notification is passed to the web view as
        // "arg_maintenance_url" and tracked as a notification launch. A null or empty URL falls
        // through to the onboarding launch below.
        if (!maintenanceUrl.isNullOrEmpty()) {
            AppLogger.coreLogger.logInfo(TAG, "Maintenance AI: launching WebView with url from push")
            val webview = MaintenanceAiWebview()
            webview.arguments = Bundle().apply { putString("arg_maintenance_url", maintenanceUrl) }
            webview.show(childFragmentManager, "MaintenanceAiWebview")
            analyticsTracker.trackScreen(ScreenId.MAINTENANCE_AI_LAUNCHED_FROM_NOTIFICATION, HomeTabFragment::class.java)
            return
        }
        AppLogger.coreLogger.logInfo(TAG, "Maintenance AI: launching WebView from onboarding submit")
        showMaintenanceAi()
    }

    private fun updateBuildingContact() {
        // The label falls back to the building_contact string when contactLabel is null or empty.
        // For example, a phone number with a blank label shows the default text, and an empty
        // phone number hides the button whatever the label is.
        val contactPhoneNumber = building?.contactPhoneNumber
        val contactLabel = building?.contactLabel?.takeUnless { TextUtils.isEmpty(it) } ?: getString(R.string.building_contact)
        if (!TextUtils.isEmpty(contactPhoneNumber)) {
            requireBinding.buildingContactButton.visibility = View.VISIBLE
            requireBinding.buildingContactButton.text = contactLabel
            requireBinding.buildingContactButton.setOnClickListener { callPhone(contactPhoneNumber) }
        } else {
            requireBinding.buildingContactButton.visibility = View.GONE
        }
    }



    private fun launchVisitorKeys() {
        // The visitor-key screen gets a new ArrayList built from keyList, typed as BmxDevice, so
        // later list updates do not change what that screen received.
        GenerateKeyActivity.start(requireActivity(), ArrayList<BmxDevice>(keyList))
        analyticsTracker.trackScreen(ScreenId.VK_CREATE_VISITOR_ACCESS, HomeTabFragment::class.java)
    }

    private fun launchDeliveryPassVisitor() {
        // Creating the pass is left to DeliveryPassUiUtil; this method only adds the
        // screen-tracking call.
        DeliveryPassUiUtil.createDeliveryPass(requireActivity())
        analyticsTracker.trackScreen(ScreenId.DP_CREATE_VISITOR_ACCESS, HomeTabFragment::class.java)
    }

    private fun launchLornenoFob() {
        // Reads the building from TenantHolder rather than the building field. The ID is only
        // checked to be present and is not put in the intent.
        val buildingId = TenantHolder.getCurrentTenant()?.building?.id

        if (buildingId == null) {
            AppLogger.coreLogger.logWarningMessage(TAG, "Building ID is null - can't program fobs")
            return
        }

        val intent = Intent(requireActivity(), LornenoFobActivity::class.java)

        startActivity(intent)
        analyticsTracker.trackScreen(ScreenId.LORNENO_FOB_LAUNCHED, HomeTabFragment::class.java)

    }

    private fun openThermostat() {
        // Both the building ID and the tenant's unit ID must be known; they come from the fields
        // onTenant sets. If either is missing, a toast is shown instead.
        val buildingId = building?.id
        val unitId = tenant?.unit?.id

        if (buildingId != null && unitId != null) {
            ThermostatActivity.start(requireContext(), buildingId, unitId)
        } else {
            Toast.makeText(
                requireContext(),
                "Unable to launch thermostat: missing building or unit information",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun requestLocationPermission() {
        // Asks only when fine location is not yet granted. The request goes through the activity
        // with REQUEST_LOCATION_PERMISSIONS, so its result reaches the activity's permission
        // callback, not this fragment.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                requireActivity(), arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), REQUEST_LOCATION_PERMISSIONS
            )
        }
    }

    private fun checkBluetoothEnabled() {
        // Fine location comes first. Without it, the method asks for it and returns without
        // looking at the adapter, so the Bluetooth check has to be triggered again later.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestLocationPermission()
            return
        }

        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()

        when {
            // A null default adapter means the device has no Bluetooth, so unlock stays
            // unavailable.
            bluetoothAdapter == null -> {
                AppLogger.coreLogger.logWarningMessage(TAG, "Device does not support Bluetooth.")
                viewModel.setUnlockAvailable(false)
            }

            !bluetoothAdapter.isEnabled -> {
                // Shows the system enable dialog. Its outcome is handled in bluetoothLauncher,
                // which sets unlock availability.
                val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                bluetoothLauncher.launch(enableBtIntent)
            }

            else -> {
                AppLogger.coreLogger.logInfo(TAG, "Bluetooth is already enabled.")
                viewModel.setUnlockAvailable(true)
            }
        }
    }

    fun checkBluetoothPermissions(isSollavia: Boolean) {
        // On API 31 and up, BLUETOOTH_CONNECT is a runtime permission. When it is held, the check
        // goes straight to the adapter state; when it is not, the full Dexter flow runs with the
        // Sollavia flag passed through. Older versions skip the permission step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                checkBluetoothEnabled()
                return
            }
            requestTapToUnlockPermissions(isSollavia)
            return
        }
        checkBluetoothEnabled()
    }

    private fun observeLearnMore() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collects only while the view is at least STARTED. Each true event adds a new Learn
            // More modal.
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                BottomSheetVisibility.events().collect { if (it) showLearnMoreModal() }
            }
        }
    }

    private fun observeBleEnabled() {
        viewLifecycleOwner.lifecycleScope.launch {
            // These three collectors have no repeatOnLifecycle, so they keep running while the
            // view is stopped and end only with the view's scope. fourth in the device-list event
            // is the smart-lock list, which is checked for Sollavia locks.
            launch { viewModel.yaleValidationState.collect { handleBleState(it) } }
            launch { viewModel.deviceListEventFlow.collect { checkRalvaTia(it.fourth) } }
            launch {
                viewModel.thermostatInfo.collect {
                    // The value is stored before createShortCuts runs, because that method reads
                    // thermostatInfo to decide whether the thermostat shortcut shows.
                    setThermostatInfo(it)
                    createShortCuts()
                }
            }
        }
    }

    private fun startObserving() {
        // Starts the view model's Bluetooth state tracking, whose results reach this fragment
        // through yaleEvents and bleAccess.
        viewModel.observeBluetoothState()
        viewModel.moreThanTenDevicesLiveData.observe(viewLifecycleOwner) {
            // The search box only appears when the view model reports more than ten devices.
            requireBinding.searchBox.visibility = if (it) View.VISIBLE else View.GONE
        }
        // Tap-to-unlock UI events arrive here as possibly-null values; handleTapToUnlockEvent
        // ignores null.
        viewModel.uiEvents.observe(viewLifecycleOwner) { handleTapToUnlockEvent(it) }
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // The four lists are flattened into one, with null lists dropped and only
                // AccessItem entries kept, and the extra card added at the end. For example, lists
                // of 2, null, 1 and 1 entries with the card enabled give 5 items.
                viewModel.deviceListEventFlow.collect { devices ->
                    val items = listOfNotNull(devices.first, devices.second, devices.third, devices.fourth).flatten().filterIsInstance<AccessItem>() + saltoCard()
                    // This path only shows the list. Hiding it for an empty result is done by the
                    // separate collector further down that calls clearAccessPoints.
                    if (items.isNotEmpty()) {
                        requireBinding.rvAccessPoints.visibility = View.VISIBLE
                        requireBinding.labelNoItems.visibility = View.GONE
                    }
                    // accessPoints and keyList are updated before submitList, so a search reset or
                    // a visitor-key launch triggered afterwards sees the new data.
                    accessPoints = items
                    keyList.clear()
                    keyList.addAll(filterVirtualKeys(items.filterIsInstance<BmxAccessPoint>()))
                    mAdapter.submitList(items)
                    stopRefreshing()
                }
            }
        }
        // Error and alert events from the view model are mapped to modal sheets.
        viewModel.getEventLiveData().observe(viewLifecycleOwner) { handleAlertEvent(it) }
        viewModel.tenantSelectedLiveData.observe(viewLifecycleOwner) { (activity as? TabActivity)?.setUnitSelectorEnabled(it) }
        // Unlock availability also controls pull-to-refresh, and any running spinner is stopped at
        // the same time.
        viewModel.unlockAvailableLiveData.observe(viewLifecycleOwner) {
            val swipeRefreshLayout = requireBinding.swipeRefreshLayout
            swipeRefreshLayout.isEnabled = it
            swipeRefreshLayout.isRefreshing = false
        }
        // The progress indicator follows syncing. The false values also end the refresh spinner
        // through the flow collector below.
        viewModel.syncing.observe(viewLifecycleOwner) {
            requireBinding.loadingProgress.visibility = if (it) View.VISIBLE else View.GONE
        }
        // The rate-app counter is checked first, then the adapter updates its rows for the new
        // state.
        viewModel.accessState.observe(viewLifecycleOwner) { state ->
            handleUnlockedState(state)
            mAdapter.onAccessStateChange(state)
            // Keep the screen on while an access request is in progress
            if (state is AccessState.Requesting) {
                // The screen stays on only while a request is in progress. Any other state clears
                // the flag, and onDestroyView clears it too.
                requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            } else {
                requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        }
        viewModel.yaleEvents.observe(viewLifecycleOwner) {
            // Only BluetoothStateUpdate results reach the adapter; other BluetoothResult types are
            // dropped here.
            if (it is BluetoothResult.BluetoothStateUpdate) {
                mAdapter.updateYaleBleState(it)
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Because repeatOnLifecycle restarts collection on each start, and the
                // LiveData-backed flow emits the current value again to a new collector, the
                // contact button and shortcuts are rebuilt every time the view returns to STARTED.
                viewModel.tenantSelectedLiveData.asFlow().collect {
                    updateBuildingContact()
                    createShortCuts()
                }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // This clears the list only when all four lists are null or empty and no extra card is
            // shown. Then clearAccessPoints shows the empty label and disables swiping.
            launch { viewModel.deviceListEventFlow.collect { if (listOf(it.first, it.second, it.third, it.fourth).all { list -> list.isNullOrEmpty() } && saltoCard().isEmpty()) clearAccessPoints() } }
            // Each elevator event becomes a snackbar message, reusing the single snackbar
            // instance.
            launch { viewModel.elevatorEventFlow.collect { showSnackbar(it) } }
            // The child launches above run independently. This repeatOnLifecycle suspends only the
            // outer coroutine, so Sollavia sync results are collected only while RESUMED, and a
            // RegisteredNoKeys result shows the not-ready sheet.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                sollaviaProvider.syncEvents().collect { if (it is SollaviaSyncResult.RegisteredNoKeys) showTapToUnlockNotReady() }
            }
        }
        // The cards follow Bluetooth (the BLE fallback's state) and the doors in range while the view is started.
        viewLifecycleOwner.lifecycleScope.launch { observeBleAccess(this@HomeTabFragment) }
        viewLifecycleOwner.lifecycleScope.launch { observeBleProximity(this@HomeTabFragment) }
        // These two collectors use the view's lifecycleScope, so they are cancelled in
        // onDestroyView.
        viewLifecycleOwner.lifecycleScope.launch {
            // Only false values have an effect here: they end the pull-to-refresh spinner and
            // re-enable swiping once a sync finishes.
            viewModel.syncing.asFlow().collect { if (!it) stopRefreshing() }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // canProgramLornenoFobs reads the current roles value, so every change to the roles
            // rebuilds the shortcuts and may show or hide the fob entry.
            userRepository.roles.collect { createShortCuts() }
        }
    }

    /** The Salto KS card, for a building with that integration once the resident's Salto KS account is connected. */
    private fun saltoCard(): List<AccessItem> =
        if (building?.tags?.contains(PartnersIntegration.ElsaNix) == true && viewModel.shouldShowSaltoLock()) listOf(SaltoLock()) else emptyList()

    /**
     * Ready wins over SetupInProgress when both are true. Anything else falls to NeedEnable.
     */
    private fun getTapToUnlockRowState(): SollaviaTapToUnlockRowState =
        when {
            sollaviaProvider.isReady() -> SollaviaTapToUnlockRowState.Ready
            sollaviaProvider.isSetupInProgress() -> SollaviaTapToUnlockRowState.SetupInProgress
            else -> SollaviaTapToUnlockRowState.NeedEnable
        }
    @Suppress("KotlinConstantConditions")
    private fun handleTapToUnlockEvent(event: TapToUnlockEvent2?) {
        when (event) {
            is TapToUnlockEvent2.ShowBle -> {
                // The sheet is told whether this access point has the SwipeToOpen capability. A
                // null capabilities list counts as not having it.
                BleTapToUnlockFragment.newInstance(event.device.capabilities?.contains(BmxAccessPointCapability.SwipeToOpen) == true).show(childFragmentManager, "BleTapToUnlockFragment")
            }
            is TapToUnlockEvent2.EnableAction ->{
                // The tag lookup keeps a repeated EnableAction event from stacking a second enable
                // sheet.
                if (childFragmentManager.findFragmentByTag("EnableTapToUnlockActionFragment") == null) {
                    val sheet = EnableTapToUnlockActionFragment.newInstance()
                    sheet.show(childFragmentManager, "EnableTapToUnlockActionFragment")
                }
            }
            is TapToUnlockEvent2.Dismiss -> viewModel.onAiShortcutOpened()
            is TapToUnlockEvent2.Refresh -> checkBluetoothPermissions(true)
            is TapToUnlockEvent2.Reservation -> openAppSettings()
            is TapToUnlockEvent2.Lock -> requestBluetoothAccess()
            is TapToUnlockEvent2.Pairing -> {
                val message = getString(R.string.lorneno_pairing_message)

                // The loading sheet is shown under the tag "BmxLoadingBottomSheet", which the Hide
                // and TooFar branches look up to dismiss it.
                LoadingBottomSheet.create(
                    title = getString(R.string.lorneno_pairing_title),
                    message = message,
                )
                    .show(childFragmentManager, "BmxLoadingBottomSheet")
            }

            is TapToUnlockEvent2.Hide -> {
                // The safe cast means nothing happens if no loading sheet is showing.
                val fragment = childFragmentManager.findFragmentByTag("BmxLoadingBottomSheet")
                (fragment as? LoadingBottomSheet)?.dismiss()

            }
            is TapToUnlockEvent2.TooFar -> {
                // The loading sheet is dismissed before the too-far sheet is shown, so the two are
                // never visible together.
                val fragmentLoading = childFragmentManager.findFragmentByTag("BmxLoadingBottomSheet")
                (fragmentLoading as? LoadingBottomSheet)?.dismiss()
                ConfigurableBottomSheet.createWithResources(
                    R.string.lorneno_too_far_title,
                    R.string.lorneno_too_far_message,
                    R.string.close,
                ).show(childFragmentManager, "ConfigurableBottomSheet")
            }
            is TapToUnlockEvent2.Failed -> {
                showBleUnlockFailed()
            }

            // A null event, which the LiveData can deliver, is ignored.
            null -> {
            }
        }
    }

    private fun handleUnlockedState(state: AccessState) {
        // Every Unlocked state adds one to the door count. RateAppHelper then decides whether the
        // rate dialog is due, and the dialog is shown through the parent fragment manager.
        if (state !is AccessState.Unlocked) return
        RateAppHelper.incrementDoorCount()
        val shouldShowRateApp = RateAppHelper.shouldShowRateApp()
        if (shouldShowRateApp) {
            RateAppHelper.showRateAppDialog(parentFragmentManager, false)
        }
    }

    private fun showLearnMoreModal() {
        // The view is declared first so the Runnable can refer to the ComposeView created on the
        // next lines. Dismissing only hides it (GONE); the view stays in the hierarchy.
        var composeView: ComposeView? = null

        val dismissAction = Runnable {
            composeView?.visibility = View.GONE
        }
        composeView = createComposeView {
            BmxLearnMoreBottomSheetModal { dismissAction.run() }
        }
        // The modal is added only when the fragment's root view is a ViewGroup; otherwise the view
        // is built but never shown.
        val container = view as? ViewGroup
        container?.addView(composeView)
    }

    private fun loadInitialData() {
        // The only initial load step here is starting the view model's lock observation. The
        // access list itself comes from refreshes and the device-list flow.
        viewModel.observeYaleLock()
    }

    private fun openReportIssue() {
        ReportIssueActivity.launch(requireContext())
    }

    private fun handleAlertEvent(alertEvent: AlertEvent2) {
        // Idle and Dismissed show nothing. ShowAPUError also passes the view model's
        // lastAccessPointDeviceList as the device name, and NoError opens the no-internet sheet.
        when (alertEvent) {
            is AlertEvent2.ReportError -> showReportErrorModal()
            is AlertEvent2.Suppressed -> showRepeatErrorModal()
            is AlertEvent2.TooManyRequests -> showTooManyAttemptsModal()
            is AlertEvent2.Idle, is AlertEvent2.Dismissed -> {
            }
            is AlertEvent2.ShowAPUError -> showApuErrorModal(alertEvent.errorCause, viewModel.lastAccessPointDeviceList)
            is AlertEvent2.NoError -> showNoInternetModal()
        }

    }
    private fun callPhone(phoneNumber: String?) {
        val activity = getActivity()
        if (activity != null) {
            // ACTION_VIEW with a tel: URI opens the dialer with the number filled in rather than
            // placing the call. The building-contact event is logged only when an activity is
            // present.
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("tel:$phoneNumber")
            )
            activity.startActivity(intent)
            analyticsRepository.logEvent(EventId.CALL_BUILDING_CONTACT)
        }
    }
    private fun setThermostatInfo(thermostatVisible: ThermostatInfo?) {
        thermostatInfo = thermostatVisible
    }

    private fun showSnackbar(message: String) {
        // Built once per view with empty text and fixed colours, then reused. setText replaces the
        // message, so a new event shows over the previous one instead of queueing another
        // snackbar.
        if (snackbar == null) {
            snackbar = Snackbar.make(requireBinding.coordinatorLayout, "", Snackbar.LENGTH_SHORT)
                .setBackgroundTint(ResourcesCompat.getColor(resources, R.color.jade, requireActivity().theme))
                .setTextColor(ResourcesCompat.getColor(resources, R.color.light_text_static, requireActivity().theme))
        }
        snackbar?.setText(message)?.show()
    }

    private fun canProgramLornenoFobs(): Boolean {
        val lornenoEnabled = building?.hasCapability(BmxBuildingCapability.LornenoIntegrationEnabled) ?: false
        // When the roles value yields null from getOrNull, the user is treated as having no roles,
        // so the result is false.
        val roles = userRepository.roles.value.getOrNull() ?: emptyList()
        val buildingId = building?.id ?: ""
        // An admin role must point at this building's ID and have one of the three admin types.
        // Without a building, lornenoEnabled is already false, so the result is false whatever the
        // roles are.
        val isAdmin = roles.any { role ->
            role.resourceId == buildingId && when (role.type) {
                UserRole.Type.COMMUNITY_ADMIN,
                UserRole.Type.PROPERTY_ADMIN,
                UserRole.Type.COMPANY_ADMIN -> true
                else -> false
            }
        }
        return lornenoEnabled && isAdmin
    }

    private fun createShortCuts() {
        // Delivery pass and virtual keys each need both the tenant flag and the matching building
        // capability. For example, a tenant with deliveryPassEnabled in a building without
        // DeliveryPassEnabled gets no delivery shortcut.
        val deliveryPassEnabled = (tenant?.deliveryPassEnabled ?: false) &&
            (building?.hasCapability(BmxBuildingCapability.DeliveryPassEnabled) ?: false)
        val virtualKeysEnabled = (tenant?.virtualKeyEnabled ?: false) &&
            (building?.hasCapability(BmxBuildingCapability.VirtualKeysEnabled) ?: false)
        val lornenoFobEnabled = canProgramLornenoFobs()
        val smartHomeEnabled = building?.hasCapability(BmxBuildingCapability.SmartHomeManagementEnabled) ?: false
        // The maintenance flag comes from TenantHolder's current tenant, not the tenant field. It
        // is passed to the view model before the early return below, so the view model hears about
        // it even when the row is hidden.
        val virtualPassEnabled = TenantHolder.getCurrentTenant()?.maintenanceRequestsEnabled ?: false
        // The local copy is the value the Compose content captures. Later changes to
        // thermostatInfo show up only when this method runs again.
        val t = thermostatInfo
        // The thermostat counts toward showing the row only with the SmartHomeManagementEnabled
        // capability and some thermostat info. The section itself is given t?.currentState, not
        // this flag.
        val thermostatEnabled = smartHomeEnabled && t != null
        viewModel.setMaintenanceAiAvailable(virtualPassEnabled)

        // With all five features off, the shortcuts view is hidden and its previous content is
        // left as it was.
        if (!deliveryPassEnabled && !virtualKeysEnabled && !lornenoFobEnabled && !thermostatEnabled && !virtualPassEnabled) {
            requireBinding.shortcutsComposeView.visibility = View.GONE
            return
        }
        requireBinding.shortcutsComposeView.visibility = View.VISIBLE
        // Each call replaces the Compose content, so the flags captured below are always the
        // latest computed ones.
        requireBinding.shortcutsComposeView.setContent {
            AppTheme {
                // The maintenance badge is the only part of the section that keeps updating from a
                // flow. The other arguments are fixed until createShortCuts runs again.
                val showMaintenanceAiBadge by viewModel.maintenanceAiShortcutVisible.collectAsStateWithLifecycle()
                HomeTabShortcutsSection(
                    virtualKeysEnabled,
                    deliveryPassEnabled,
                    lornenoFobEnabled,
                    virtualPassEnabled,
                    t?.currentState,
                    onClickVisitorPass = { launchVisitorKeys() },
                    onClickDeliveryPass = { launchDeliveryPassVisitor() },
                    onClickLornenoFob = { launchLornenoFob() },
                    onClickMaintenance = { openMaintenanceAi() },
                    onClickThermostat = { openThermostat() },
                    modifier = Modifier.padding(top = BmxTheme.tokens.spacing.medium),
                    maintenanceEnabled = showMaintenanceAiBadge
                )
            }
        }
    }

    private fun maybePromptTapToUnlock() {

        // The flag is written before the sheet is shown, so the prompt appears at most once per
        // install, even if the sheet is dismissed without an answer.
        val asked = defaultPrefs.getBoolean("enable_smart_lock_been_asked", false)

        if(!asked) {
            with(PreferencesHelper) { defaultPrefs.putValue("enable_smart_lock_been_asked", true) }
            val sheet = PromptEnableTapToUnlockFragment.create()
            sheet.show(childFragmentManager, "EnableTapToUnlockFragment")
        }
    }

    private fun setupSollavia() {
        // The row state is set before the prompt, so the row is up to date even when the prompt is
        // skipped.
        mAdapter.setTapToUnlockState(getTapToUnlockRowState())
        maybePromptTapToUnlock()
        // A ready provider with no stored credential ID registers one, then the row state is
        // recomputed. A stored non-empty ID ends here, and a provider that is not ready does
        // nothing more.
        if (sollaviaProvider.isReady()) {
            val credentialId = sharedPrefsUtil.getString(SharedPreferencesUtil.Key.SOLLAVIA_CREDENTIAL_ID)
            if (!credentialId.isNullOrEmpty()) return
            sollaviaProvider.registerCredential()
            mAdapter.setTapToUnlockState(getTapToUnlockRowState())
        }
    }

    private fun handleBleState(bleState: AccessAlertState?) {
        // A null or unlisted state falls to else and is only logged.
        when (bleState) {
            AccessAlertState.BluetoothDisabled -> {
                AppLogger.coreLogger.logInfo(TAG, "Bluetooth is not enabled")
                (requireActivity() as TabActivity).showBluetoothDisclaimer(
                    bleState,
                    false
                )
            }

            AccessAlertState.BluetoothPermissionNotGranted -> {
                AppLogger.coreLogger.logWarningMessage(
                    TAG,
                    "Bluetooth permissions not granted"
                )
                // Missing permissions go through the reminder counter rather than straight to the
                // disclaimer.
                showBleReminder(bleState)
            }

            AccessAlertState.BluetoothEnabled -> {
                AppLogger.coreLogger.logInfo(TAG, "Bluetooth is enabled")
            }

            AccessAlertState.BluetoothPermissionGranted -> {
                AppLogger.coreLogger.logInfo(TAG, "Bluetooth permissions granted")
            }

            AccessAlertState.LockDoorReminder -> {
                // The "dont_remind_lock_door" preference set to true turns off the lock-door sheet
                // for good.
                val shouldNotRemind =
                    defaultPrefs.getBoolean("dont_remind_lock_door", false)
                AppLogger.coreLogger.logInfo(
                    TAG,
                    "Remind User to lock the door: $shouldNotRemind"
                )
                if (!shouldNotRemind) {
                    (requireActivity() as TabActivity).showLockDoorSheet()
                }
            }

            else -> {
                AppLogger.coreLogger.logInfo(TAG, "BLE Idle initial state")
            }
        }
    }

    private fun showBleUnlockFailed() {
        // The tag "ConfigurableBottomSheet" is shared by several sheets here, so any open sheet
        // with that tag suppresses this one.
        if (childFragmentManager.findFragmentByTag("ConfigurableBottomSheet") != null) return
        ConfigurableBottomSheet.createWithResources(
            R.string.ble_only_unlock_failed_title,
            R.string.ble_only_unlock_failed_message,
            R.string.ok
        ).show(childFragmentManager, "ConfigurableBottomSheet")

    }

    private fun showBlePermissionPrompt() {
        // The tag check keeps a second BLE prompt sheet from stacking when the adapter asks again.
        if (childFragmentManager.findFragmentByTag("BuildingBlePermissionPromptSheet") != null) return
        BlePermissionPromptHelper.createPromptSheet().show(childFragmentManager, "BuildingBlePermissionPromptSheet")
    }


    private fun showBleReminder(bleState: AccessAlertState?) {
        // The count starts at 1 and grows before each showing. For example, the first call stores
        // 2 and shows, the second stores 3 and shows, and the third sees 3, which is above
        // MAX_YALE_BLE_REMINDER_COUNT (2), so it does nothing. The disclaimer appears at most
        // twice.
        val reminderCount =
            defaultPrefs.getInt("yale_ble_reminder_count", 1)
        if (reminderCount <= MAX_YALE_BLE_REMINDER_COUNT) {
            defaultPrefs.edit()
                .putInt("yale_ble_reminder_count", reminderCount + 1)
                .apply()
            (activity as? TabActivity)?.showBluetoothDisclaimer(
                bleState,
                false
            )
        }
    }

    private fun requestBluetoothAccess() {
        // Asks for the same version-dependent set that getRequiredPermissions gives, with no
        // rationale. The outcome goes to onBluetoothChecked, which resumes or ends a pending
        // Lorneno unlock.
        permissionRequester.requestPermissions(permissions = getRequiredPermissions(), showRationale = false) { granted ->
            onBluetoothChecked(granted)
        }
    }
    private fun showTapToUnlockNotReady() {
        val tag = "ConfigurableBottomSheet"
        // Shares the "ConfigurableBottomSheet" tag, so an open error or info sheet keeps this one
        // from appearing.
        if (childFragmentManager.findFragmentByTag(tag) != null) return
        ConfigurableBottomSheet.createWithText(
            title = getString(R.string.tap_to_unlock_not_ready_title),
            body = getString(R.string.tap_to_unlock_not_ready_message),
            primaryButtonTitle = getString(R.string.ok),)
            .show(childFragmentManager,tag
            )
    }

    fun requestTapToUnlockPermissions( isSollavia : Boolean) {
        // Both skip flags are set before the dialog opens, because leaving and returning from the
        // system dialog triggers onResume, which would otherwise start a network refresh.
        pendingPermissionReturn = true
        (activity as? TabActivity)?.setSkipRefresh(true)
        Dexter.withContext(requireContext())
            .withPermissions(getRequiredPermissions())
            .withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                    if (report.areAllPermissionsGranted()) {
                        // For example, on API 31 with all four permissions granted and isSollavia
                        // true, the view model is told permissions are granted, the provider is
                        // enabled and EnableAction is posted. A partial grant posts nothing.
                        viewModel.setBlePermissionsGranted(true)
                        // Sollavia only: enable the provider, then emit EnableAction so the
                        // enable sheet opens.
                        if(isSollavia) {
                            sollaviaProvider.enable()
                            viewModel.postCurrentUi(TapToUnlockEvent2.EnableAction)
                        }
                    }
                    // A toast is shown whenever any permission is denied, even if others were
                    // granted. Sollavia is enabled only when all of them are granted.
                    report.deniedPermissionResponses?.let {
                        if (it.isNotEmpty()) {
                            Toast.makeText(
                                requireActivity(),
                                "Some of the permissions are Denied...",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                    report.isAnyPermissionPermanentlyDenied
                }

                override fun onPermissionRationaleShouldBeShown(permissions: MutableList<PermissionRequest>?, token: PermissionToken?) {
                    // Continues straight to the system dialog, so no rationale UI of its own is
                    // shown here.
                    token?.continuePermissionRequest()
                }
            })
            .withErrorListener { logPermissionError(it) }.check()
    }


    private fun openAppSettings() {
        // Opens this app's system details page, where the user can grant permissions the dialog
        // can no longer ask for.
        startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.fromParts("package", requireContext().packageName, null))
        )
    }

    private fun logPermissionError(error: DexterError) {
        AppLogger.coreLogger.logErrorMessage(error.toString())
    }


    private fun hasAllPermissions(): Boolean {
        // Checks the same set that the requests ask for, so the state pushed on resume matches
        // what the Dexter flow requests.
        return PermissionUtils().hasPermissions(requireContext(), getRequiredPermissions())

    }

    private fun getRequiredPermissions(): Set<String> {
        // Three tiers by API level. 31 and up needs the new Bluetooth permissions plus fine
        // location; 29 and 30 need only fine location; lower versions need both location
        // permissions and the legacy Bluetooth ones. For example, API 30 returns just
        // ACCESS_FINE_LOCATION.
        return when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> setOf(
                Manifest.permission.BLUETOOTH_ADVERTISE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT
            )

            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> setOf(
                Manifest.permission.ACCESS_FINE_LOCATION
            )

            else -> setOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN
            )

        }
    }

    private fun showApuErrorModal(errorCause: APUErrorCause, accessPointName: String?) {
        val requestKey = "APU_ERROR_MODAL"
        // The listener for this key is reset before each showing. Both the button and a dismiss
        // then call hideLoading, so the loading state ends however the sheet closes.
        childFragmentManager.clearFragmentResultListener(requestKey)
        childFragmentManager.setFragmentResultListener(requestKey, viewLifecycleOwner) { _, bundle ->
            when (bundle.getString("action")) {
                "primary_button" -> viewModel.hideLoading()
                "dismiss" -> viewModel.hideLoading()
            }
        }

        // NO_DEVICES_ONLINE gets its own title. Any other cause uses the generic error title.
        val title = if (errorCause == APUErrorCause.NO_DEVICES_ONLINE) {
            getString(R.string.apu_error_no_devices_online_title)
        } else {
            getString(R.string.support_error_occurred)
        }
        val message = if (errorCause == APUErrorCause.NO_DEVICES_ONLINE) {
            // A null or blank access point name is replaced by the fallback device name before it
            // is formatted into the cause's message. For example, NO_DEVICES_ONLINE with an empty
            // name shows the fallback name in the message.
            val deviceName = if (accessPointName.isNullOrBlank()) {
                getString(R.string.apu_error_no_devices_online_fallback_device_name)
            } else {
                accessPointName
            }
            getString(errorCause.messageRes, deviceName)
        } else {
            // Other causes use their message resource with no arguments.
            getString(errorCause.messageRes)
        }

        ConfigurableBottomSheet.createWithText(
            title = title,
            body = message,
            primaryButtonTitle = getString(R.string.ok),
            requestKey = requestKey
        ).show(childFragmentManager, "ConfigurableBottomSheet")
    }

    private fun showNoInternetModal() {
        val requestKey = "NETWORK_ERROR_MODAL"

        childFragmentManager.clearFragmentResultListener(requestKey)
        childFragmentManager.setFragmentResultListener(requestKey, viewLifecycleOwner) { _, bundle ->
            when (bundle.getString("action")) {
                "primary_button" -> viewModel.hideLoading()
                "dismiss" -> viewModel.hideLoading()
         }
        }

        // The message is picked from the connection type at the moment the sheet opens, and covers
        // all four types, WIFI, CELLULAR, OFFLINE and OTHER.
        val messageRes = when (networkMonitor.getCurrentConnectionType()) {
            ConnectionType.WIFI -> R.string.support_no_internet_message_wifi
            ConnectionType.CELLULAR -> R.string.support_no_internet_message_cellular
            ConnectionType.OFFLINE -> R.string.support_no_internet_message_offline
            ConnectionType.OTHER -> R.string.support_no_internet_message
        }

        ConfigurableBottomSheet.createWithResources(
            R.string.support_no_internet_title,
            messageRes,
            R.string.ok,
            requestKey = requestKey
        ).show(childFragmentManager, "ConfigurableBottomSheet")
    }

    private fun showRepeatErrorModal() {
        val requestKey = "REPEAT_ERROR_MODAL"
        // Like the other error sheets, it resets its listener and ends loading on either button or
        // dismiss.
        childFragmentManager.clearFragmentResultListener(requestKey)
        childFragmentManager.setFragmentResultListener(requestKey, viewLifecycleOwner) { _, bundle ->
            when (bundle.getString("action")) {
                "primary_button" -> viewModel.hideLoading()
                "dismiss" -> viewModel.hideLoading()
            }
        }

        ConfigurableBottomSheet.createWithResources(
            titleRes = R.string.support_error_occurred_again,
            bodyRes = R.string.support_error_working_onit,
            primaryButtonTitleRes = R.string.ok,
            requestKey = requestKey
        ).show(childFragmentManager, "ConfigurableBottomSheet")
    }

    private fun showReportErrorModal() {
        val requestKey = "REPORT_ERROR_MODAL"
        childFragmentManager.clearFragmentResultListener(requestKey)
        // The primary button opens the report-issue screen and then ends loading. Skip and dismiss
        // only end loading.
        childFragmentManager.setFragmentResultListener(requestKey, viewLifecycleOwner) { _, bundle ->
            when (bundle.getString("action")) {
                "primary_button" -> {
                    openReportIssue()
                    viewModel.hideLoading()
                }
                "secondary_button" -> {
                    viewModel.hideLoading()
                }
                "dismiss" -> viewModel.hideLoading()

            }
        }
        ConfigurableBottomSheet.createWithResources(
            titleRes = R.string.support_error_occurred,
            bodyRes = R.string.support_error_share_details,
            primaryButtonTitleRes = R.string.support_report_issue,
            secondaryButtonTitleRes = R.string.support_skip,
            requestKey = requestKey
        ).show(childFragmentManager, "ConfigurableBottomSheet")
    }

    private fun showTooManyAttemptsModal() {
        val requestKey = "TOO_MANY_ATTEMPTS_ERROR_MODAL"
        // Same pattern as the other error sheets: the key's listener is reset, and both the OK
        // button and a dismiss end loading.
        childFragmentManager.clearFragmentResultListener(requestKey)
        childFragmentManager.setFragmentResultListener(requestKey, viewLifecycleOwner) { _, bundle ->
            when (bundle.getString("action")) {
                "primary_button" -> viewModel.hideLoading()

                "dismiss" -> viewModel.hideLoading()

            }
        }

        ConfigurableBottomSheet.createWithResources(
            R.string.too_many_sto_attempts_error_title,
            R.string.too_many_sto_attempts_error_message,
            R.string.ok,
            requestKey = requestKey
        ).show(childFragmentManager, "ConfigurableBottomSheet")
    }

    private fun onAccessItemClicked(view: View, item: AccessItem, position: Int) {
        // Each item type opens its own sheet under its own tag. Within smart locks, the isYale(),
        // isSollavia() and isLorneno() checks are tried in that order.
        when (item) {
            is BmxAccessPoint -> {
                AccessPointDetailOverlay.newInstance(item).show(childFragmentManager, "AccessPointDetailOverlay")
            }

            is BmxElevator -> {
                ElevatorDetailsFragment.newInstance(item).show(childFragmentManager, "elevator_detail_overlay")

            }

            is BmxSmartLock -> {
                if (item.isYale()) {
                    // The lock sheet needs bleAccess to be ready. Otherwise the disclaimer shows
                    // the permission state if Bluetooth is on, or the disabled state if it is off.
                    if (viewModel.bleAccess.value.isReady) {
                        // This requires the item's details to be YaleSmartLockDetails with a
                        // non-null lockId; a wrong type or a null ID throws here.
                        YaleLockDetailsBottomSheetFragment.newInstance((item.details as YaleSmartLockDetails).lockId!!, item.batteryLevel).show(childFragmentManager, "YaleLockDetailsBottomSheetFragment")
                    } else {
                        (activity as? TabActivity)?.showBluetoothDisclaimer(if (viewModel.bleAccess.value.isEnabled()) AccessAlertState.BluetoothPermissionNotGranted else AccessAlertState.BluetoothDisabled, true)
                    }
                } else if (item.isSollavia()) {
                    val sollaviaSheet = SollaviaLockDetailsBottomSheetFragment.newInstance(item).apply{
                        // Only a true result from the Sollavia sheet triggers a network refresh.
                        setCallback { result ->
                            if (result) {
                                viewModel.refreshAccessPointsFromNetwork()
                            }
                        }
                    }
                    sollaviaSheet.show(childFragmentManager, "SollaviaLockDetailsBottomSheetFragment")
                } else if (item.isLorneno()) {
                    LornenoLockDetailsBottomSheetFragment.newInstance(item)
                        .show(childFragmentManager, "LornenoLockDetailsBottomSheetFragment")
                } else {
                    // Smart locks that are not Yale, Sollavia or Lorneno use the generic overlay.
                    SmartLockOverlayFragment.create(item).show(childFragmentManager, "SmartLockOverlayFragment")
                }
            }
        }
    }

    private fun filterVirtualKeys(accessPointsList: List<BmxAccessPoint>): List<BmxAccessPoint> {
        // A null capabilities list counts as not having VirtualKeys, so such points are left out
        // of keyList.
        return accessPointsList.filter {
            it.capabilities?.contains(BmxAccessPointCapability.VirtualKeys) ?: false
        }
    }

    private fun checkRalvaTia(smartLockList: List<BmxSmartLock>?) {
        // A null or empty list returns early here. The loop stops at the first Sollavia lock, so
        // setupSollavia runs at most once per emission however many such locks are listed.
        if (smartLockList.isNullOrEmpty()) return
        for (x in smartLockList) {
            if (x.isSollavia()) {
                setupSollavia()
                break
            }
        }
    }

    /**
     * The Lorneno unlock that asked for Bluetooth goes on once it is granted, and ends if not. On
     * denial, a Bluetooth-required sheet is shown and unlock is marked unavailable.
     */
    private fun onBluetoothChecked(granted: Boolean) {
        // The pending unlock is told the result before either branch runs, so it resumes or ends
        // in both cases.
        viewModel.resumePendingLornenoUnlock(granted)
        if (granted) {
            // Permission granted only moves on to the location and adapter checks, which may still
            // ask for location or for Bluetooth to be turned on.
            checkBluetoothEnabled()
        } else {
            ConfigurableBottomSheet.createWithResources(
                R.string.lorneno_bluetooth_required_title,
                R.string.lorneno_bluetooth_required_message,
                R.string.ok
            ).show(childFragmentManager, "ConfigurableBottomSheet")
            viewModel.setUnlockAvailable(false)
        }
    }

    private fun onPermissionDenied(granted: Boolean) {
        // Only a refusal is recorded. The helper can then weigh explicit denies when it decides
        // about later prompts.
        if(!granted) {
            blePermissionHelper.recordExplicitDeny(requireActivity())
        }
    }

    private fun onPermissionsRequested() {
        // The helper decides whether the prompt is due; showBlePermissionPrompt also guards
        // against a duplicate sheet.
        val shouldShowSwipePrompt = blePermissionHelper.shouldShowSwipePrompt(requireContext())
        if (shouldShowSwipePrompt) {
            showBlePermissionPrompt()
        }

    }

    companion object FACTORY
    {
        // The fragment-result key that the BLE prompt's results arrive under, as wired in
        // onViewCreated.
        private const val BUILDING_BLE_PROMPT_REQUEST = "BuildingBlePermissionPromptRequest"
        // The request code for the location request made through the activity.
        private const val REQUEST_LOCATION_PERMISSIONS = 2001
        // The highest stored reminder count that still shows the disclaimer; with the count
        // starting at 1, this allows two showings.
        private const val MAX_YALE_BLE_REMINDER_COUNT = 2
        private const val TAG = "HomeTabFragment"

        // Takes no arguments; all state comes later from injection, callbacks and the view model.
        fun newInstance(): HomeTabFragment = HomeTabFragment()
    }
}
