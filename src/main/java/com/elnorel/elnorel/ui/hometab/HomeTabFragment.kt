/*
 * Shows the home tab: the list of access points, smart locks, elevators and other items the
 * selected tenant can open, and keeps that list in step with network, Bluetooth and permission
 * state. Data comes from HomeTabViewModel's LiveData and flows, which startObserving routes into
 * handlers that rebuild the adapter items and the devices list used for virtual keys. A network
 * callback and a Bluetooth receiver are registered in onResume and removed in onPause; they flip
 * the offline flag and swap the content for a no-connection panel. onAttach must inject viewModel
 * before onCreateView builds the adapter with it, and onViewCreated then wires the list, observers
 * and buttons.
 */
package com.elnorel.elnorel.ui.hometab

import android.Manifest
import android.accounts.NetworkErrorException
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.compose.ui.platform.ComposeView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import callbacks.DormakabaRegistrationListener
import callbacks.TapToUnlockListener
import callbacks.TapToUnlockResult
import callbacks.TenantTracker
import com.elnorel.elnorel.R
import com.elnorel.elnorel.api.Building
import com.elnorel.elnorel.api.User
import com.elnorel.elnorel.application.ElnoRelApplication
import com.elnorel.elnorel.domain.model.BmxAccessPoint
import com.elnorel.elnorel.domain.model.BmxAccessPointCapability
import com.elnorel.elnorel.domain.model.BmxDevice
import com.elnorel.elnorel.domain.model.BmxElevator
import com.elnorel.elnorel.domain.model.BmxSmartLock
import com.elnorel.elnorel.domain.model.BmxTenant
import com.elnorel.elnorel.legacy.activities.TabActivity
import com.elnorel.elnorel.legacy.keys.deliverypass.ui.DeliveryPassUiUtil
import com.elnorel.elnorel.legacy.keys.generatekey.GenerateKeyActivity
import com.elnorel.elnorel.ui.common.adapters.lists.DrawableItemDecoration
import com.elnorel.elnorel.ui.errors.ErrorAlreadyReportedBottomSheetModal
import com.elnorel.elnorel.ui.errors.ReportErrorBottomSheetModal
import com.elnorel.elnorel.ui.help.ReportIssueActivity
import com.elnorel.elnorel.utils.Logger2
import com.elnorel.elnorel.utils.AnalyticsTracker2
import com.elnorel.elnorel.utils.NetworkUtils
import com.elnorel.elnorel.utils.PermissionChecker
import com.google.android.material.snackbar.Snackbar
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.DexterError
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.PermissionRequestErrorListener
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import databinding.HomeTabBinding
import errorstate.ErrorState
import composeutils.addComposeView
import app.bmx.AccessItem
import accessitems.BmxElsaNixLock
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import preferences.PreferencesHelper
import dialogs.DialogHelper

/**
 * Besides the swipe layout's refresh callback, the listener interfaces let a host push tenant
 * changes, tap-to-unlock toggles and registration results into this fragment.
 */
class HomeTabFragment : Fragment(), TenantTracker, DormakabaRegistrationListener, TapToUnlockListener,
    SwipeRefreshLayout.OnRefreshListener {
    /**
     * Set in onCreateView and cleared in onDestroy; reading binding outside that window throws.
     */
    private var _binding: HomeTabBinding? = null
    private val binding get() = _binding!!

    /**
     * Created in onCreateView, so the network callbacks and observers that touch it must not fire
     * before then.
     */
    private lateinit var adapter: AccessPointAdapter
    private var building: Building? = null
    /**
     * Set on connection loss, on a NetworkError access state or on a refresh without connection,
     * and cleared only in onAvailable; onResume reads it to choose between a loading spinner and a
     * fresh network check.
     */
    private var offline = false
    /**
     * Set from outside through setRefreshPending; while true, an emission with a non-empty
     * ralvaTia list re-reads Bluetooth, permission and near-lock flags into the adapter.
     */
    private var refreshPending = false
    /**
     * Built on the first message and reused after that; onDestroyView clears it so the next view
     * builds one anchored to its own binding.
     */
    private var snackbar: Snackbar? = null
    private var bluetoothManager: BluetoothManager? = null
    private var bluetoothAdapter: BluetoothAdapter? = null
    private lateinit var defaultPrefs: SharedPreferences
    /**
     * Holds the virtual-key capable devices from the latest emission and is handed to
     * GenerateKeyActivity; it is emptied whenever the list is cleared or the connection drops.
     */
    private val devices = arrayListOf<BmxDevice>()

    /**
     * Only the final ON and OFF states reach the adapter; the turning-on and turning-off states
     * and the ERROR default fall through the when and are ignored.
     */
    private val bluetoothReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action ?: return
            val BLUETOOTH_STATE_CHANGED = android.bluetooth.BluetoothAdapter.ACTION_STATE_CHANGED
            if (BLUETOOTH_STATE_CHANGED == action) {
                val state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
                when (state) {
                    BluetoothAdapter.STATE_ON -> onBluetoothStateChanged(true)
                    BluetoothAdapter.STATE_OFF -> onBluetoothStateChanged(false)
                }
            }
        }
    }

    /**
     * Both labels are read from resources on first use, which happens in updateToggleLabel.
     */
    private val editLabel by lazy { resources.getString(R.string.home_screen_edit) }
    private val doneLabel by lazy { resources.getString(R.string.common_done) }

    /* Set by injection in onAttach. */
    lateinit var viewModel: HomeTabViewModel


    /**
     * The system calls these methods off the main thread, so each one moves to the main thread
     * through MainScope before touching views.
     */
    private val networkCallback = object: ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)
            // Only a change from offline triggers a reload, so another network appearing while
            // online does nothing.
            if (!offline) return

            MainScope().launch {
                offline = false
                binding.noConnection.visibility = View.GONE
                binding.content.visibility = View.VISIBLE

                /*
                    Refresh the access points if a tenant is selected, otherwise reload the
                    user data.
                */
                if (viewModel.hasTenant()) viewModel.refreshAccessPoints()
                else (requireActivity() as TabActivity).refreshUserData()
            }
        }

        override fun onLost(network: Network) {
            super.onLost(network)
            MainScope().launch {
                // Another network may still be up, so the screen goes offline only when no
                // connection is left; losing Wi-Fi while mobile data stays connected keeps the
                // list.
                if (NetworkUtils.isConnected(ElnoRelApplication.getInstance())) return@launch
                offline = true
                adapter.clearItems()
                showNoConnection()
            }
        }

        // Unlike onLost, no re-check is made here before going offline.
        override fun onUnavailable() {
            super.onUnavailable()
            MainScope().launch {
                offline = true
                adapter.clearItems()
                showNoConnection()
            }
        }
    }

    /**
     * Driven by tenantLoading; the swipe spinner is handled separately.
     */
    private fun onLoadingChanged(isLoading: Boolean) {
        binding.loadingProgress.visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    /**
     * A NetworkError only shows the no-connection panel and never reaches the adapter; every other
     * state goes to handleAccessState for the unlock dialog and then to the adapter.
     */
    private fun onAccessStateChanged(state: AccessState) {
        if (state is AccessState.NetworkError) {
            offline = true
            showNoConnection()
        } else {
            handleAccessState(state)
            adapter.onAccessStateChange(state)
        }
    }

    /**
     * Recomputed on every read. For example, a device on Android 12 running an app that targets
     * API 30 fails the first branch, since the target is below S, and asks only for fine location;
     * a device on Android 9 gets the three legacy permissions.
     */
    private val requiredPermissions: Set<String> get() {
        val targetSdkVersion = requireActivity().applicationInfo.targetSdkVersion
        val osSdkVersion = Build.VERSION.SDK_INT
        return when {
            /*
                Permission checks must consider both OS SDK version and target SDK version.
            */
            osSdkVersion >= Build.VERSION_CODES.S && targetSdkVersion >= Build.VERSION_CODES.S ->
                setOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_ADVERTISE)

            osSdkVersion >= Build.VERSION_CODES.Q && targetSdkVersion >= Build.VERSION_CODES.Q ->
                setOf(Manifest.permission.ACCESS_FINE_LOCATION)

            else -> setOf(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_FINE_LOCATION)
        }
    }

    /**
     * Checks the current set from requiredPermissions through PermissionChecker.
     */
    private fun hasRequiredPermissions(): Boolean =
        PermissionChecker().hasPermissions(requireContext(), requiredPermissions)

    /**
     * bluetoothAdapter stays null on devices without Bluetooth; refreshAdapterStates treats null
     * as disabled.
     */
    private fun initBluetooth() {
        bluetoothManager = requireContext().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        bluetoothAdapter = bluetoothManager?.adapter
    }

    /**
     * On a first view creation building is still null here, because updateContact runs later in
     * onViewCreated, so both feature buttons start hidden until an emission calls
     * updateFeatureButtons again.
     */
    private fun setupRecyclerView() {
        updateFeatureButtons()
        adapter.itemTouchHelper.attachToRecyclerView(binding.rvAccessPoints)
        binding.swipeRefresh.setOnRefreshListener(this)
        // The divider drawable is asserted non-null and would throw if the resource lookup failed.
        val itemDecor = DrawableItemDecoration(ContextCompat.getDrawable(
            requireContext(), R.drawable.rv_divider)!!, 1)
        with(binding.rvAccessPoints) {
            setAdapter(this@HomeTabFragment.adapter)
            setLayoutManager(LinearLayoutManager(requireActivity()))
            addItemDecoration(itemDecor)
        }
    }

    private fun openReportIssue() {
        ReportIssueActivity.start(requireContext())
    }

    /**
     * Opens this app's details page so the user can grant Bluetooth permissions by hand; reached
     * through AllowBluetoothAction.
     */
    private fun openAppSettings() {
        startActivity(Intent().apply {
            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            data = Uri.fromParts("package", requireContext().packageName, null)
        })
    }

    private fun openBluetoothSettings() {
        startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
    }

    /**
     * Caches the selected unit's building, which updateFeatureButtons also reads, so this must run
     * first for the buttons to reflect the current unit.
     */
    private fun updateContact() {
        building = User.getSelectedUnit()?.building

        when {
            // A null or empty phone number hides the button; otherwise the building's label is
            // shown, falling back to the generic contact string when that label is null or empty.
            building?.buildingContactPhoneNumber.isNullOrEmpty() ->
                binding.contactButton.visibility = View.GONE
            else -> {
                binding.contactButton.visibility = View.VISIBLE
                val label = if (building?.buildingContactLabel.isNullOrEmpty())
                    getString(R.string.building_contact) else building?.buildingContactLabel
                binding.contactButton.text = label
                binding.contactButton.setOnClickListener { onContactClicked(it) }
            }
        }
    }

    /**
     * Re-reads the number from the selected unit at click time rather than from the cached
     * building, so a unit change since updateContact is picked up.
     */
    private fun onContactClicked(view: View) {
        callBuildingContact(User.getSelectedUnit()?.building?.buildingContactPhoneNumber)
    }

    /**
     * Paired with unregisterBluetoothReceiver in onResume and onPause; Android throws
     * IllegalArgumentException when unregistering a receiver that is not registered, so the two
     * calls must stay balanced.
     */
    private fun registerBluetoothReceiver() {
        val filter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        requireActivity().registerReceiver(bluetoothReceiver, filter)
    }

    /**
     * Only networks with internet capability match the request, so the callbacks fire per such
     * network.
     */
    private fun registerNetworkCallback() {
        val service = requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val request = NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build()
        service?.registerNetworkCallback(request, networkCallback)
    }

    private fun unregisterNetworkCallback() {
        val service = requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        service?.unregisterNetworkCallback(networkCallback)
    }

    private fun unregisterBluetoothReceiver() {
        requireActivity().unregisterReceiver(bluetoothReceiver)
    }

    /**
     * The rationale step is skipped by continuing at once. When every permission is granted the
     * adapter is marked allowed and EnableTapToUnlockAction is posted, which
     * onTapToUnlockStateChanged turns into the enable dialog; any denial shows a toast and leaves
     * the adapter flag unchanged.
     */
    private fun requestPermissions() {
        Dexter.withContext(requireContext())
            .withPermissions(requiredPermissions)
            .withListener(object : MultiplePermissionsListener {
                override fun onPermissionRationaleShouldBeShown(
                    permissions: List<PermissionRequest>?,
                    token: PermissionToken?,
                ) {
                    token?.continuePermissionRequest()
                }

                override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                    if (report.areAllPermissionsGranted()){
                        adapter.bluetoothAllowed = true
                        viewModel.postUiEvent(UnlockAction.EnableTapToUnlockAction)
                    }

                    // check for denied permissions after being processed
                    report.deniedPermissionResponses?.let {
                        if (!it.isEmpty())
                            Toast.makeText(
                                requireActivity(),
                                "Some of the permissions are Denied...",
                                Toast.LENGTH_SHORT,
                            ).show()
                    }

                    if (report.isAnyPermissionPermanentlyDenied) {
                        //Currently takes no action when permissions are permanently denied
                    }
                }
            }).withErrorListener(object : PermissionRequestErrorListener {
                override fun onError(error: DexterError) {
                    onPermissionError(error)
                }
            }).check()
    }

    /**
     * Dexter errors are only logged; the user sees nothing.
     */
    private fun onPermissionError(e: DexterError) {
        Logger2.logError(e)
    }

    /**
     * Stops the spinner and re-enables the swipe gesture that clearAccessPoints turns off.
     */
    private fun resetRefresh() {
        binding.swipeRefresh.isRefreshing = false
        if (!binding.swipeRefresh.isEnabled) binding.swipeRefresh.isEnabled = true
    }

    private fun setupClickListeners() {
        with(binding) {
            deliveryPassButton.setOnClickListener { onVisitorPassClicked(it) }
            virtualKeyButton.setOnClickListener { onVirtualKeyClicked(it) }
            editToggleButton.setOnClickListener { onToggleClicked(it) }
            wirelessButton.setOnClickListener { onWirelessClicked(it) }
        }
    }

    private fun onVisitorPassClicked(view: View) {
        DeliveryPassUiUtil.createDeliveryPass(requireActivity())
        AnalyticsTracker2.trackEvent("dp_create_visitor_access", "HomeTabFragment")
    }

    /** Open the create new visitor key screen. */
    private fun onVirtualKeyClicked(view: View) {
        GenerateKeyActivity.start(requireActivity(), devices)
        AnalyticsTracker2.trackEvent("vk_create_visitor_access", "HomeTabFragment")
    }

    /**
     * Flips the adapter's edit mode; while editing the button reads Done.
     */
    private fun onToggleClicked(view: View) {
        updateToggleLabel(!adapter.editMode)
    }

    private fun onWirelessClicked(view: View) {
        startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS))
    }

    /**
     * Each feature needs a building flag and a tenant or unit flag, with null treated as false.
     * For example, building delivery pass on but tenant delivery pass off, with building virtual
     * keys and unit QR keys both on, shows the container with only the virtual key button.
     */
    private fun updateFeatureButtons() {
        val unit = User.getSelectedUnit()
        val tenant = User.getSelectedTenant()
        val deliveryPass = building?.deliveryPass ?: false
        val tenantDeliveryPass = tenant?.isDeliveryPassEnabled ?: false
        val vk = building?.isVKEnabled ?: false
        val qr = unit?.isQRKeyEnabled ?: false

        val deliveryPassEnabled = deliveryPass && tenantDeliveryPass
        val vkEnabled = vk && qr

        when {
            !deliveryPassEnabled && !vkEnabled -> {
                binding.actionsContainer.visibility = View.GONE
                binding.deliveryPassButton.visibility = View.GONE
                binding.virtualKeyButton.visibility = View.GONE
            }
            else -> {
                binding.actionsContainer.visibility = View.VISIBLE
                binding.deliveryPassButton.visibility = if (deliveryPassEnabled) View.VISIBLE else View.GONE
                binding.virtualKeyButton.visibility = if (vkEnabled) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Shows the empty-list label and turns off swipe-to-refresh until resetRefresh runs on a later
     * non-empty emission or the enabled LiveData turns it back on.
     */
    private fun clearAccessPoints() {
        binding.swipeRefresh.isEnabled = false
        devices.clear()
        adapter.submitItems(arrayListOf())
        binding.rvAccessPoints.visibility = View.GONE
        binding.labelNoItems.visibility = View.VISIBLE
    }

    /**
     * The var is declared before assignment so both callbacks can capture the view that
     * addComposeView returns. It is added only when the fragment root is a ViewGroup, and the
     * callbacks hide it rather than remove it.
     */
    private fun showError() {
        var composeView: ComposeView? = null
        composeView = this.addComposeView {
            ReportErrorBottomSheetModal(
                { onErrorRetry(composeView) },
                { onErrorDismiss(composeView) },
            )
        }
        (view as? ViewGroup)?.addView(composeView)
    }

    /**
     * Hides the sheet, clears the loading state in the view model and opens the report issue
     * screen.
     */
    private fun onErrorRetry(composeView: ComposeView?) {
        composeView?.visibility = View.GONE
        viewModel.hideLoading()
        openReportIssue()
    }

    private fun onErrorDismiss(composeView: ComposeView?) {
        composeView?.visibility = View.GONE
        viewModel.hideLoading()
    }

    /**
     * Empties devices and adapter items, swaps content for the no-connection panel and points the
     * wireless button at the wireless settings screen.
     */
    private fun showNoConnection() {
        resetRefresh()
        devices.clear()
        adapter.submitItems(arrayListOf())
        binding.content.visibility = View.GONE
        binding.noConnection.visibility = View.VISIBLE
        binding.wirelessButton.setOnClickListener { onWirelessSettingsClicked(it) }
    }

    private fun onWirelessSettingsClicked(view: View) {
        startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS))
    }

    private fun showRepeatError() {
        var composeView: ComposeView? = null
        composeView = this.addComposeView {
            ErrorAlreadyReportedBottomSheetModal { onRepeatErrorDismissed(composeView) }
        }
        (view as? ViewGroup)?.addView(composeView)
    }

    private fun onRepeatErrorDismissed(composeView: ComposeView?) {
        composeView?.visibility = View.GONE
        viewModel.hideLoading()
    }

    /**
     * The snackbar is created once with empty text and fixed colours, then each call swaps the
     * text, so a message arriving while one is shown replaces it.
     */
    private fun showSnackbar(message: String) {
        if (snackbar == null) {
            snackbar = Snackbar.make(binding.snackbarAnchor, "", Snackbar.LENGTH_SHORT)
                .setBackgroundTint(
                    ResourcesCompat.getColor(
                        resources,
                        R.color.jade,
                        requireActivity().theme
                    )
                )
                .setTextColor(
                    ResourcesCompat.getColor(
                        resources,
                        R.color.light_text_static,
                        requireActivity().theme
                    )
                )
        }

        snackbar?.setText(message)?.show()
    }

    /**
     * Opens the dialer through ACTION_VIEW with a tel: URI and logs an analytics event; nothing
     * happens when the fragment has no activity.
     */
    private fun callBuildingContact(phoneNumber: String?) {
        activity?.apply {
            startActivity(Intent(Intent.ACTION_VIEW).apply { data = Uri.parse("tel:$phoneNumber") })
            ElnoRelApplication.getAnalytics().logEvent("call_building_contact", null)
        }
    }

    /**
     * The LiveData observers are bound to viewLifecycleOwner and detach with the view. Error
     * messages are collected for the whole view lifetime, while access points are collected only
     * while resumed.
     */
    private fun startObserving() {
        viewModel.uiEvents.observe(viewLifecycleOwner) { onTapToUnlockStateChanged(it) }
        viewModel.errorState.observe(viewLifecycleOwner) { onErrorStateChanged(it) }
        viewModel.loading.observe(viewLifecycleOwner) { onNetworkLoadingChanged(it) }
        viewModel.enabled.observe(viewLifecycleOwner) { onRefreshEnabledChanged(it) }
        viewModel.tenantLoading.observe(viewLifecycleOwner) { onLoadingChanged(it) }
        viewModel.accessState.observe(viewLifecycleOwner) { onAccessStateChanged(it) }

        viewLifecycleOwner.lifecycleScope.launch {
            launch {
                viewModel.errorMessages.collect { message ->
                    if (message.isNotEmpty()) showSnackbar(message)
                }
            }

            // Collection is cancelled on pause and restarted on resume, and the finally block runs
            // on each cancellation to stop the spinner.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                try {
                    viewModel.accessPoints.collect { (points,
                                                         legacyLocks,
                                                         elevators,
                                                         ralvaTia) ->
                        if ((points ?: emptyList()).isNullOrEmpty() &&
                            (legacyLocks ?: emptyList()).isNullOrEmpty() &&
                            (elevators ?: emptyList()).isNullOrEmpty() &&
                            (ralvaTia ?: emptyList()).isNullOrEmpty()) {
                            clearAccessPoints()
                        } else {
                            binding.rvAccessPoints.visibility = View.VISIBLE
                            binding.labelNoItems.visibility = View.GONE
                            // Built only when points is non-null: swipe-to-open access points,
                            // swipe-enabled legacy locks, and every elevator and ralvaTia item. If
                            // points is null but elevators has items, this stays null and the
                            // adapter keeps its previous items.
                            val swipeToOpenPoints = when {
                                points != null ->
                                    (points.filter { it.isSwipeToOpen }.toMutableList<AccessItem>().also { arr ->
                                        arr.addAll(legacyLocks?.filter { it.isSwipeToOpenEnabled } ?: listOf())
                                        arr.addAll(elevators ?: listOf())
                                        arr.addAll(ralvaTia ?: listOf())
                                    })
                                else -> null
                            }
                            // Elevators never count here; only access points with the VirtualKeys
                            // capability, legacy locks with virtual keys and ralvaTia items with
                            // that capability are gathered.
                            val vkAccessPoints = arrayListOf<BmxDevice>().apply {
                                addAll(filterVirtualKeyPoints(points ?: listOf()))
                                addAll(legacyLocks?.filter { it.isVirtualKeysEnabled } ?: listOf())
                                addAll(ralvaTia?.filter { it.hasCapability(BmxAccessPointCapability.VirtualKeys) } ?: listOf())
                            }
                            devices.clear()
                            devices.addAll(vkAccessPoints)
                            // The ElsaNix entry is appended at the end, and only when a list was
                            // built.
                            if (viewModel.isElsaNixEnabled && swipeToOpenPoints != null) {
                                swipeToOpenPoints.add(BmxElsaNixLock())
                            }

                            if (swipeToOpenPoints != null) {
                                adapter.submitItems(swipeToOpenPoints)
                            }
                            if (refreshPending && ralvaTia?.isNotEmpty() == true) {
                                refreshAdapterStates()
                            }
                            // updateContact refreshes building here, so the updateFeatureButtons
                            // call below sees the current unit.
                            updateContact()
                            resetRefresh()
                        }
                        // Runs after every emission, empty or not.
                        updateFeatureButtons()
                    }
                } catch (e: NetworkErrorException) {
                    clearAccessPoints()
                } finally {
                    binding.swipeRefresh.isRefreshing = false
                }
            }
        }
    }

    /**
     * Maps view model UI events to a bottom dialog or a settings screen.
     */
    private fun onTapToUnlockStateChanged(action: UnlockAction) {
        when(action){
            is UnlockAction.SmartLockAction -> BleTapToUnlockFragment.newInstance()
                .show(childFragmentManager, "BleTapToUnlockFragment")

            is UnlockAction.EnableTapToUnlockAction -> EnableTapToUnlockActionFragment.newInstance()
                .show(childFragmentManager, "EnableTapToUnlockActionFragment")

            is UnlockAction.EnableBluetoothAction -> openBluetoothSettings()

            is UnlockAction.AllowBluetoothAction -> openAppSettings()
        }
    }

    /**
     * A new error offers a report, while a repeat error only tells the user it was already
     * reported.
     */
    private fun onErrorStateChanged(errorState: ErrorState) {
        when(errorState){
            is ErrorState.NewErrorState -> showError()
            is ErrorState.RepeatErrorState -> showRepeatError()
        }
    }

    /**
     * While network loading runs, unit info in TabActivity is disabled; nothing happens if the
     * host is not a TabActivity.
     */
    private fun onNetworkLoadingChanged(isNetworkLoading: Boolean){
        (activity as? TabActivity)?.setUnitInfoEnabled(!isNetworkLoading)
    }

    private fun onRefreshEnabledChanged(isOn: Boolean) {
        binding.swipeRefresh.apply {
            isEnabled = isOn
            isRefreshing = false
        }
    }

    /**
     * Null capabilities counts as lacking VirtualKeys.
     */
    private fun filterVirtualKeyPoints(accessPoints: List<BmxAccessPoint>): List<BmxDevice> {
        return accessPoints.filter { it.capabilities?.contains(BmxAccessPointCapability.VirtualKeys) == true }
    }

    /**
     * Pulls the live Bluetooth state, permission result and near-lock preference into the adapter,
     * then may show the one-time prompt.
     */
    private fun refreshAdapterStates() {
        adapter.bluetoothEnabled = bluetoothAdapter?.isEnabled ?: false
        adapter.bluetoothAllowed = hasRequiredPermissions()
        // Near-lock support follows the "sollavia_registered" preference, defaulting to false.
        adapter.nearLockEnabled = defaultPrefs.getBoolean("sollavia_registered", false)
        showTapToUnlockPrompt()
    }

    /**
     * Only stops the spinner when connected; items are not reloaded here.
     */
    private fun refreshNetworkState() {
        binding.swipeRefresh.isRefreshing = false
        if (NetworkUtils.isConnected(ElnoRelApplication.getInstance())) {
            binding.content.visibility = View.VISIBLE
            binding.noConnection.visibility = View.GONE
        } else {
            offline = true
            showNoConnection()
        }
    }

    /**
     * Only Unlocked has an effect: DialogHelper is reset and then shown if shouldShow allows it.
     */
    private fun handleAccessState(state: AccessState) {
        when (state) {
            is AccessState.Unlocked -> {
                with(DialogHelper) {
                    reset()
                    if (shouldShow()) show(parentFragmentManager, false)
                }
            }
            else -> Unit
        }
    }

    /**
     * Sets the adapter mode first, then the label to match.
     */
    private fun updateToggleLabel(editMode: Boolean) {
        adapter.editMode = editMode
        if (editMode) binding.editToggleButton.text = doneLabel
        else binding.editToggleButton.text = editLabel
    }

    fun setupListeners() = setupClickListeners()

    /**
     * Read on each access point emission; see refreshPending.
     */
    fun setRefreshPending(status: Boolean){
        refreshPending = status
    }

    /**
     * The asked flag is written before the prompt is shown, so the prompt appears once per
     * preference store even if dismissed.
     */
    private fun showTapToUnlockPrompt() {
        val askedAboutTapToUnlock = defaultPrefs.getBoolean("enable_smart_lock_been_asked", false)
        if (!askedAboutTapToUnlock) {
            PreferencesHelper.putBoolean(defaultPrefs, "enable_smart_lock_been_asked", true)
            PromptEnableTapToUnlockFragment.newInstance()
                .show(childFragmentManager, "EnableTapToUnlockFragment")
        }
    }

    /**
     * Also called by bluetoothReceiver on ON and OFF changes.
     */
    fun onBluetoothStateChanged(isEnabled: Boolean) {
        adapter.bluetoothEnabled = isEnabled
    }

    /**
     * Injection runs before super.onAttach so viewModel is ready for onCreateView.
     */
    override fun onAttach(context: Context) {
        (requireActivity() as TabActivity).tabComponent.inject(this)
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = HomeTabBinding.inflate(inflater, container, false)
        binding.lifecycleOwner = viewLifecycleOwner
        // Tapping an item opens the overlay that matches its type; other item types do nothing.
        adapter = AccessPointAdapter(activity, viewModel).apply {
            itemActionHandler = { _, value, _  ->
                when(value) {
                    is BmxAccessPoint -> AccessPointDetailOverlay.newInstance(value).show(
                        childFragmentManager, "AccessPointDetailOverlay")

                    is BmxElevator -> ElevatorDetailsFragment.newInstance(value).show(
                        childFragmentManager, "elevator_detail_overlay")

                    is BmxSmartLock -> SmartLockOverlayFragment.newInstance(value).show(
                        childFragmentManager, "SmartLockOverlayFragment")
                }
            }
        }
        defaultPrefs = PreferencesHelper.getDefaultPreferences(requireContext())
        initBluetooth()
        return binding.root
    }


    override fun onDestroy() {
        super.onDestroy()
        _binding = null
    }

    /**
     * Undoes the two registrations made in onResume.
     */
    override fun onPause() {
        super.onPause()
        unregisterNetworkCallback()
        unregisterBluetoothReceiver()
    }

    /**
     * Without connection the screen goes offline; with swipe disabled the spinner just stops;
     * otherwise access points and user info are reloaded.
     */
    override fun onRefresh() {
        if (!NetworkUtils.isConnected(ElnoRelApplication.getInstance()))  {
            offline = true
            showNoConnection()
        } else if (binding.swipeRefresh.isEnabled) {
            viewModel.refreshAccessPoints()
            User.syncUserInfo()
        } else {
            binding.swipeRefresh.isRefreshing = false
        }
    }

    /**
     * When offline the spinner shows and items are cleared until onAvailable reloads; otherwise
     * the connection is checked again.
     */
    override fun onResume() {
        super.onResume()
        registerNetworkCallback()
        registerBluetoothReceiver()
        if (offline) {
            binding.loadingProgress.visibility = View.VISIBLE
            adapter.clearItems()
        }
        else refreshNetworkState()
    }

    /**
     * Leaving the screen always exits edit mode.
     */
    override fun onStop() {
        super.onStop()
        updateToggleLabel(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        snackbar = null
    }

    /**
     * setupRecyclerView must run before startObserving because emissions submit items to the
     * attached adapter.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        startObserving()
        setupClickListeners()
        updateContact()
    }

    /**
     * The contact button updates at once, while the reload waits 500 ms after setting the tenant.
     */
    override fun onTenantSelected(tenant: BmxTenant) {
        updateContact()
        viewModel.setTenant(tenant)
        MainScope().launch {
            delay(500)
            viewModel.refreshAccessPoints()
        }
    }

    override fun onTapToUnlockEnabled(isEnabled: Boolean) {
        // Turning tap-to-unlock off does nothing here.
        if(isEnabled) requestPermissions()
    }

    /**
     * A null result is ignored; a failure with no message shows nothing.
     */
    override fun onSollaviaRegistration(result: TapToUnlockResult?) {
        result?.run {
            if (success) {
                adapter.nearLockEnabled = true
                Logger2.logInfo("HomeTabFragment", "Sollavia Registration Enabled")
            } else {
                if (!errorMessage.isNullOrEmpty()) {
                    Toast.makeText(requireContext(), "Error: $errorMessage", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    companion object {
        fun newInstance() = HomeTabFragment()
    }
}
