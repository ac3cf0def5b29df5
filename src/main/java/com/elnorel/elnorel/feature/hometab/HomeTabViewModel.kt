/*
 * Holds the home tab's state and turns taps on cards into unlock attempts. A tenant change through
 * onTenantChanged starts loading: device lists come from graphQLRepository and are published on
 * deviceListEvents with a replay of one. That cached snapshot then serves lock lookups, the device
 * count and the decision to run the BLE proximity scan. A door unlock tries the APU repository
 * first under a timeout job, then falls back to a BLE scan-and-unlock. Smart locks go through
 * their BLE providers or the network. Banners, geofence warnings and Bluetooth readiness are kept
 * as separate flags and combined into single UI states.
 */
package com.elnorel.elnorel.feature.hometab

import app.hometab.shortcuts.BleState as BleAccessState
import analytics.DoorUnlockDurationAnalytics
import analytics.WifiOpenDoorAnalytics
import android.location.Location
import android.os.SystemClock
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import bluetooth.BluetoothStateMonitor
import com.apollographql.apollo3.cache.normalized.FetchPolicy
import com.tallevo.model.Lock
import com.tallevo.network.AuResult
import com.elnorel.elnorel.R
import com.elnorel.elnorel.core.ble.credential.BleCredentialStore
import com.elnorel.elnorel.core.ble.scan.BleDeviceScanner
import com.elnorel.elnorel.core.ble.unlock.AccessPointBleUnlockCoordinator
import com.elnorel.elnorel.core.legacy.LegacyBaseViewModel
import com.elnorel.elnorel.data.repository.APURepository
import com.elnorel.elnorel.data.repository.AnalyticsRepository
import com.elnorel.elnorel.data.repository.ThermostatRepository
import com.elnorel.elnorel.feature.legacy.integration.salto.data.ElsaNixRepository
import com.elnorel.elnorel.feature.onboarding.maintenance.MaintenanceAiOnboardingPreferences
import com.elnorel.elnorel.integration.SollaviaProvider
import com.elnorel.elnorel.integration.LornenoLockState
import com.elnorel.elnorel.integration.LornenoProvider
import com.elnorel.elnorel.integration.YaleLockError
import com.elnorel.elnorel.integration.YaleLockProvider
import com.elnorel.elnorel.integration.wear.WearCommunicationManager
import com.elnorel.elnorel.model.domain.BmxAccessPoint
import com.elnorel.elnorel.model.domain.BmxBuildingCapability
import com.elnorel.elnorel.model.domain.BmxDevice
import com.elnorel.elnorel.model.domain.BmxElevator
import com.elnorel.elnorel.model.domain.BmxSmartLock
import com.elnorel.elnorel.model.domain.BmxTenant
import com.elnorel.elnorel.model.domain.Geofence
import com.elnorel.elnorel.model.domain.LornenoSmartLockDetails
import com.elnorel.elnorel.model.domain.YaleSmartLockDetails
import com.elnorel.elnorel.model.domain.analytics.EventId
import com.elnorel.elnorel.model.domain.ble.DoorUnlockMethod
import com.elnorel.elnorel.model.domain.user.BmxUser
import com.elnorel.elnorel.model.dto.Quadruple
import com.elnorel.elnorel.model.dto.ThermostatInfo
import com.elnorel.elnorel.utils.CurrentUserProvider
import com.elnorel.elnorel.utils.SharedPreferencesUtil
import account.terms.CallService
import analytics.events.DistanceConverter.feetToMeters
import analytics.events.reportError
import app.intercom.ble.IntercomScanner as IntercomScanFilter
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import logging3.AppLogger
import network2.NetworkStateMonitor
import permissions.PermissionSets
import profilebanner.PhotoBannerPolicy
import app.scan.AdvertisementPolicy as BleScanFilter
import app.scan.ProximityFilter as ProximityResolver
import app.scan.DeviceRegistration as ProximityScanSession
import app.scan.SnapshotCache
import smartlock.SmartLockBus
import app.support.GeofenceManager
import app.support.PermissionsManager
import app.support.TenantHolder
import rensatro.unlock.BleDevice as BleItem2
import rensatro.unlock.IntercomUnlockResult
import unlock.UnlockTargetResult as BleUnlockSuccess
import app.timing.RensatroScanFilter
import yale.ble.BluetoothResult
import yale.ble.BluetoothState
import yale.ble.YaleRequestParams
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

/**
 * State of the home tab: access points, smart locks, elevators, banners and the building geofence.
 */
class HomeTabViewModel(
    private val graphQLRepository: CallService,
    private val yaleLockProvider: YaleLockProvider,
    private val bluetoothStateMonitor: BluetoothStateMonitor,
    private val permissionsManager: PermissionsManager,
    private val sharedPrefsUtil: SharedPreferencesUtil,
    private val thermostatRepository: ThermostatRepository,
    private val geofenceBuilder: GeofenceManager,
    private val wearCommunicationManager: WearCommunicationManager,
    private val lornenoProvider: LornenoProvider,
    private val sollaviaProvider: SollaviaProvider,
    private val apuRepository: APURepository,
    private val bleDeviceScanner: BleDeviceScanner,
    private val accessPointBleUnlockCoordinator: AccessPointBleUnlockCoordinator,
    private val proximityDeviceCache: SnapshotCache,
    private val bleCredentialStore: BleCredentialStore,
    private val currentUserProvider: CurrentUserProvider,
    private val profilePhotoBannerDisplayPolicy: PhotoBannerPolicy,
    private val logDoorUnlockDurationUseCase: DoorUnlockDurationAnalytics,
    private val logOpenDoorWifiUnlockIfSmartLockBrandUseCase: WifiOpenDoorAnalytics,
    private val analyticsRepository: AnalyticsRepository,
    private val maintenanceAiOnboardingDisplayPolicy: MaintenanceAiOnboardingPreferences
) : LegacyBaseViewModel() {

    // APU unlock timeout jobs, keyed by element id
    private val pendingUnlockJobs = LinkedHashMap<Int, Job>()

    private val logTag: String = HomeTabViewModel::class.java.simpleName
    /**
     * Locks returned by yaleLockProvider.getLock in initializeYaleLock. operateYaleLockBle can
     * only target a lock that is listed here. Entries are added only through setAuthorizedLock,
     * which de-duplicates by id.
     */
    private val authorizedLocks = LinkedHashSet<Lock>()

    /**
     * Set only to true, in onTenantChanged; nothing in this class sets it back to false.
     */
    val tenantSelectedLiveData = MutableLiveData<Boolean>()

    /**
     * setUnlockAvailable ANDs the caller's flag with yaleOperationEnabled before storing it here.
     */
    val unlockAvailableLiveData = MutableLiveData<Boolean>()

    /**
     * Mirrors the monitor callback from observeBluetoothState and stays false until that method is
     * called.
     */
    private val bluetoothEnabled = MutableStateFlow(false)

    private val blePermissionsFlow = MutableStateFlow(false)
    /**
     * Driven by postYaleLockValidation, which ends every pulse by returning it to Idle.
     */
    private val yaleValidationStateFlow = MutableStateFlow<BluetoothState>(BluetoothState.Idle)
    val yaleValidationState: StateFlow<BluetoothState> = yaleValidationStateFlow.asStateFlow()

    private val yaleEventLiveData = MutableLiveData<BluetoothResult>()
    val yaleEvents: LiveData<BluetoothResult> = yaleEventLiveData

    /**
     * Started eagerly, so bleAccess.value is current even with no collector. The scan decision,
     * tryBleUnlockForSto, initYaleLocks, openYaleLock and postYaleLockValidation all read it
     * synchronously. As a StateFlow it skips equal values, so the init collector re-checks the
     * scan only when one of the two inputs actually changes.
     */
    val bleAccess: StateFlow<BleAccessState> =
        combine(bluetoothEnabled, blePermissionsFlow) { enabled, granted ->
            BleAccessState(enabled, granted)
        }.stateIn(viewModelScope, SharingStarted.Eagerly, BleAccessState(false, false))

    /**
     * Written with postValue through postCurrentUi. A quick sequence such as Pairing then Hide may
     * reach observers only as its last value.
     */
    private val uiEventLiveData = MutableLiveData<TapToUnlockEvent2>()
    val uiEvents: LiveData<TapToUnlockEvent2> = uiEventLiveData

    private val proximityEvents = MutableSharedFlow<ProximityEvent?>(extraBufferCapacity = 4)
    val proximityEventFlow: SharedFlow<ProximityEvent?> = proximityEvents.asSharedFlow()

    /**
     * Raised by refreshAccessPointsFromNetwork and lowered in collectCardItems' finally block, so
     * a cancelled or failed load still clears it. Exposed as syncing.
     */
    private val syncInProgress = MutableLiveData<Boolean>()

    /**
     * Ids of access points the proximity tracker currently treats as near. Emptied whenever the
     * scan stops or a stop is requested.
     */
    private val accessPointItems = MutableStateFlow<Set<String>>(emptySet())
    val accessPointProximity: StateFlow<Set<String>> = accessPointItems.asStateFlow()

    /**
     * The replay of one makes replayCache.firstOrNull() the current device snapshot, read by
     * updateSmartLockInSyncStatus, findSmartLockById and updateMoreThanTenDevicesLiveData. It is
     * null until the first load emits. Order: access points, remote locks, elevators, smart locks.
     */
    private val deviceListEvents =
        MutableSharedFlow<Quadruple<List<BmxDevice>?, List<BmxDevice>?, List<BmxDevice>?, List<BmxSmartLock>?>>(replay = 1)
    val deviceListEventFlow: SharedFlow<Quadruple<List<BmxDevice>?, List<BmxDevice>?, List<BmxDevice>?, List<BmxSmartLock>?>> =
        deviceListEvents.asSharedFlow()

    /**
     * No replay and no buffer. A message emitted while nobody collects is dropped, and with a
     * collector present callElevator suspends until the message is taken.
     */
    private val elevatorEvents = MutableSharedFlow<String>()
    val elevatorEventFlow: SharedFlow<String> = elevatorEvents

    /**
     * This flag and the three below feed currentBanner, which shows at most one banner.
     */
    private val buildingBannerEnabled = MutableStateFlow(false)
    private val wearOsSetupVisible = MutableStateFlow(false)
    private val profilePhotoBannerState = MutableStateFlow(false)
    private val maintenanceAiBannerVisible = MutableStateFlow(false)
    private val maintenanceAiShortcutVisibleFlow = MutableStateFlow(false)
    val maintenanceAiShortcutVisible: StateFlow<Boolean> = maintenanceAiShortcutVisibleFlow.asStateFlow()

    private val thermostatInfoFlow = MutableStateFlow<ThermostatInfo?>(null)
    val thermostatInfo: StateFlow<ThermostatInfo?> = thermostatInfoFlow.asStateFlow()

    /**
     * Priority comes from the order of the when: profile photo, maintenance AI, Wear OS setup,
     * building suspension. For example, with a suspended building and a connected watch,
     * WearOSSetup wins, and the suspension banner appears only after the watch banner is
     * dismissed. WhileSubscribed(5000) stops the upstream five seconds after the last collector
     * leaves, so value can lag while nothing observes it.
     */
    val currentBanner: StateFlow<HomeTabBanner> = combine(
        buildingBannerEnabled,
        wearOsSetupVisible,
        profilePhotoBannerState,
        maintenanceAiBannerVisible
    ) { buildingBanner, wearOsSetup, profilePhoto, maintenanceAi ->
        when {
            profilePhoto -> HomeTabBanner.ProfilePhoto
            maintenanceAi -> HomeTabBanner.MaintenanceAIOnboarding
            wearOsSetup -> HomeTabBanner.WearOSSetup
            buildingBanner -> HomeTabBanner.BuildingSuspension
            else -> HomeTabBanner.None
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000L), HomeTabBanner.None)

    /**
     * Unit of geofenceRadius. addGeofence converts FEET to meters, and FEET is also the fallback
     * when the building gives no unit.
     */
    private var geofenceRadiusUnit: Geofence.RadiusUnit = Geofence.RadiusUnit.FEET

    /**
     * Only ever set to LocationEducation, in updateGeofenceState; nothing here resets it to null.
     */
    private val locationEducationStateFlow = MutableStateFlow<GeofenceWarningState?>(null)
    val locationEducationState: StateFlow<GeofenceWarningState?> = locationEducationStateFlow.asStateFlow()

    private val geofenceWarningState = MutableStateFlow<GeofenceWarningState>(GeofenceWarningState.Hidden)
    val geofenceWarning: StateFlow<GeofenceWarningState> = geofenceWarningState.asStateFlow()

    private val accessStateLiveData = MutableLiveData<AccessState>()
    val accessState: LiveData<AccessState> = accessStateLiveData

    /**
     * Latest access points taken from the first device list. The scan decision and the proximity
     * resolver read this list, so every update must be followed by updateBleProximityScan, as
     * collectCardItems does.
     */
    private var accessPoints: List<BmxAccessPoint> = emptyList()

    /**
     * Keeps state across scan results. clearProximityItems resets it so that each new scan starts
     * fresh.
     */
    private val proximityStabilizer = ProximityResolver.ProximityTracker()

    val moreThanTenDevicesLiveData = MutableLiveData<Boolean>()

    private val yaleOperationEnabled = MutableStateFlow(true)

    /**
     * Name of the access point last passed to openDoor; it can be read from outside but is set
     * only there.
     */
    var lastAccessPointDeviceList: String? = null
        private set

    /**
     * Latest user from currentUserProvider. Together with userPhotoRequired it is the input to the
     * profile photo banner policy.
     */
    private var currentUser: BmxUser? = null

    // Whether the selected tenant has the geofence feature enabled
    private var geofenceInside = false

    /**
     * Holds the same value as bluetoothEnabled, kept as a plain field that postYaleLockValidation
     * reads.
     */
    private var isBluetoothOn = false

    // Scan state
    private var isTabVisible = false
    /**
     * Set by setBleProximityObserving; it is one of the four conditions in
     * shouldRunBleProximityScan.
     */
    private var isBleProximityObserved = false
    /**
     * True from startAccessPointBleProximityScanning until the next stopBleProximityScan. It
     * prevents a second start and lets a stop skip teardown when no scan is running.
     */
    private var isProximityScanActive = false
    /**
     * Registration returned by bleDeviceScanner.subscribe; it is unregistered before being
     * replaced or dropped.
     */
    private var proximityScanSession: ProximityScanSession? = null

    /**
     * Set only in onTenantChanged; the TenantHolder listener in init does not touch it.
     * refreshAccessPointsFromNetwork does nothing while it is null.
     */
    private var selectedTenant: BmxTenant? = null
    /**
     * Copied from selectedTenant. Network unlocks use it with !!, and callElevator returns early
     * while it is null.
     */
    private var selectedTenantId: String? = null

    /**
     * Collects the session's device lists; cancelled together with the session.
     */
    private var proximityScanJob: Job? = null

    /**
     * Credential refresh job. The next tenant change cancels the previous one, and so does
     * onCleared.
     */
    private var lornenoSyncJob: Job? = null

    /**
     * The current device-list load. It is cancelled before each new load, so results from an older
     * request cannot overwrite a newer tenant's lists.
     */
    private var tenantProcessingJob: Job? = null

    /**
     * Set by requestLornenoUnlock and consumed at most once by resumePendingLornenoUnlock.
     */
    private var pendingLornenoUnlock: PendingLornenoUnlock? = null
    /**
     * Set by checkTapToUnlockProgress and cleared by the next Sollavia sync event collected in
     * init.
     */
    private var isTapToUnlockInProgress: Boolean = false

    /**
     * From the tenant building's UserPhotoRequired capability; updated in the TenantHolder
     * listener.
     */
    private var userPhotoRequired = false
    private var maintenanceAiAvailable = false
    /**
     * Makes onMaintenanceAiBannerShown log its analytics event once per ViewModel instance.
     */
    private var aiBannerShown = false

    /**
     * Stored in geofenceRadiusUnit, not necessarily meters. It is 0 when the building has no
     * geofence.
     */
    private var geofenceRadius: Int = 0
    /**
     * Null when the building has no geofence, which makes isGeofenceReady false.
     */
    private var buildingLocation: Location? = null

    /**
     * Every subscription below lives as long as viewModelScope. Collectors of StateFlows also run
     * once with the current value when they start.
     */
    init {
        // Only a non-null tenant triggers work. The old geofence is removed before the new
        // tenant's data is applied, and then the warning state is recomputed from it.
        TenantHolder.addListener { tenant ->
            if (tenant != null) {
                geofenceBuilder.removeGeofence()
                applyTenantGeofence(tenant)
                updateGeofenceState()
                // A building with no suspended value, or no building at all, counts as not
                // suspended.
                buildingBannerEnabled.value = tenant.building?.suspended ?: false
                userPhotoRequired =
                    tenant.building?.hasCapability(BmxBuildingCapability.UserPhotoRequired) ?: false
                updateProfilePhotoBanner()
            }
        }

        viewModelScope.launch {
            currentUserProvider.observeCurrentUser().collect { user ->
                currentUser = user
                updateProfilePhotoBanner()
            }
        }

        viewModelScope.launch {
            // Every time connectivity is reported as available, the device lists reload from the
            // network. Without a selected tenant this does nothing.
            NetworkStateMonitor.connectedFlow.collect { isAvailable ->
                if (isAvailable) {
                    refreshAccessPointsFromNetwork()
                }
            }
        }

        viewModelScope.launch {
            // A lock sync change patches the cached snapshot instead of refetching, unless nothing
            // is cached yet.
            SmartLockBus.flow().collect { event ->
                updateSmartLockInSyncStatus(event.lockId, event.inSync)
            }
        }

        // Runs once per instance; dismissing the banner later changes only the flag and the stored
        // preference.
        checkWearOSSetup()

        viewModelScope.launch {
            // The first collection sees the initial false/false state, which stops any scan. Later
            // changes to Bluetooth or permissions start or stop the scan.
            bleAccess.collect {
                updateBleProximityScan()
            }
        }

        viewModelScope.launch {
            sollaviaProvider.syncEvents().collect {
                // A completed Sollavia sync ends the tap-to-unlock wait, whatever its outcome.
                if (isTapToUnlockInProgress) {
                    isTapToUnlockInProgress = false
                }
            }
        }
    }

    /**
     * Remembers an authorized Yale lock unless one with the same id is already known.
     */
    private fun setAuthorizedLock(lock: Lock) {
        // The loop compares ids rather than relying on the set's own equality, so a second Lock
        // object with an id already known is ignored and the first one stays.
        for (knownLock in authorizedLocks) {
            if (knownLock.id == lock.id) {
                return
            }
        }
        authorizedLocks.add(lock)
    }

    /**
     * Cancels any earlier refresh so that only the latest tenant's credentials are written.
     * Failures are logged and otherwise ignored. A tenant without a building passes null for all
     * three values.
     */
    private fun syncBleCredentialsForSelectedTenant(tenant: BmxTenant) {
        lornenoSyncJob?.cancel()
        lornenoSyncJob = viewModelScope.launch {
            // Best-effort refresh of persisted BLE credentials.
            runCatching { tenant.building.let { bleCredentialStore.saveForTenant(tenant.id, it?.intercomBleDeviceKey, it?.rensatroEncryptedCredentialBlob, it?.rensatroKmd) } }
                .onFailure { t ->
                    AppLogger.coreLogger().info(logTag, "BLE credentials refresh failed: ${t.message}")
                }
        }
    }

    /**
     * Patches one lock's inSync flag in the cached snapshot and re-emits all four lists, so
     * collectors get a complete new snapshot. Example: locks A (inSync false) and B, event for A
     * with true, gives a list where A is copied with true and B is unchanged. An unknown id
     * re-emits the lists unchanged, and a null fourth list stays null.
     */
    private suspend fun updateSmartLockInSyncStatus(lockId: String, inSync: Boolean) {
        // With nothing cached there is no list to patch, so a full network reload is used instead.
        val currentDevices = deviceListEvents.replayCache.firstOrNull()
        if (currentDevices == null) {
            AppLogger.coreLogger()
                .warn(tag(), "No current device list found, cannot update lock status. Falling back to network refresh.")
            refreshAccessPointsFromNetwork()
            return
        }
        val (first, second, third, ralvaTia) = currentDevices
        val updatedLocks = ralvaTia?.map { lock ->
            if (lock.id == lockId) {
                AppLogger.coreLogger()
                    .info(tag(), "Updating lock ${lock.id} inSync status from ${lock.inSync} to $inSync")
                lock.copy(inSync = inSync)
            } else {
                lock
            }
        }
        deviceListEvents.emit(Quadruple(first, second, third, updatedLocks))
        AppLogger.coreLogger()
            .info(tag(), "Updated smart lock $lockId inSync status to $inSync in device list")
    }

    /**
     * Loads thermostat data only when the tenant has both a building id and a unit id and the
     * building has SmartHomeManagementEnabled. In every other case, including a failed request,
     * the flow is set to null, so an earlier tenant's thermostat does not stay on screen.
     */
    private fun loadThermostatInfo(tenant: BmxTenant) {
        val building = tenant.building
        val buildingId = building?.id
        val unitId = tenant.unit?.id
        val hasSmartHomeCapability =
            building?.hasCapability(BmxBuildingCapability.SmartHomeManagementEnabled) ?: false
        if (buildingId != null && unitId != null && hasSmartHomeCapability) {
            viewModelScope.launch {
                thermostatRepository.getThermostatInfo(buildingId, unitId)
                    .onSuccess { info ->
                        thermostatInfoFlow.value = info
                        AppLogger.coreLogger().info(
                            tag(),
                            "Successfully loaded thermostat info for building: $buildingId, unit: $unitId"
                        )
                    }
                    .onFailure { e ->
                        thermostatInfoFlow.value = null
                        AppLogger.coreLogger().warn(
                            tag(),
                            "Failed to load thermostat info: ${e.message}"
                        )
                    }
            }
            return
        }

        // Reached whenever any of the three conditions is missing.
        thermostatInfoFlow.value = null

        // The log distinguishes a missing capability from missing ids; both leave the flow at
        // null.
        if (buildingId != null && unitId != null) {
            if (!hasSmartHomeCapability) {
                AppLogger.coreLogger().debug(
                    tag(),
                    "Skipping thermostat info load - building does not have SmartHomeManagementEnabled capability"
                )
            }
            return
        }
        AppLogger.coreLogger().debug(
            tag(),
            "Skipping thermostat info load - missing buildingId or unitId"
        )
    }

    /**
     * Replaces any running load. A null policy means CacheAndNetwork.
     */
    private fun loadAccessPoints(tenant: BmxTenant, fetchPolicy: FetchPolicy?) {
        tenantProcessingJob?.cancel()
        tenantProcessingJob = launchDataLoad {
            collectCardItems(tenant, fetchPolicy ?: FetchPolicy.CacheAndNetwork)
        }
    }

    /**
     * The cache read finishes before the network read starts, so the first emission comes from
     * cache. The caller owns the returned job; onTenantChanged stores it in tenantProcessingJob.
     */
    private fun loadAccessPointsCacheThenNetwork(tenant: BmxTenant): Job {
        return launchDataLoad {
            collectCardItems(tenant, FetchPolicy.CacheOnly)
            collectCardItems(tenant, FetchPolicy.NetworkOnly)
        }
    }

    /**
     * For each emission, in order: update accessPoints, re-publish the four lists, recount
     * devices, register smart locks for BLE, re-check the scan. The scan check reads the
     * accessPoints just set. A failed result rethrown by getTenantDevices ends the collection, and
     * the finally block clears syncInProgress in every case.
     */
    private suspend fun collectCardItems(tenant: BmxTenant, fetchPolicy: FetchPolicy) {
        try {
            graphQLRepository.getTenantDevices(listOf(tenant.id), fetchPolicy)
                .onEach { devices ->
                    accessPoints = devices.first.orEmpty().filterIsInstance<BmxAccessPoint>()
                    deviceListEvents.emit(devices)
                    updateMoreThanTenDevicesLiveData()
                    initYaleLocks(devices.fourth)
                    updateBleProximityScan()
                }
                .collect()
        } finally {
            syncInProgress.value = false
        }
    }

    /**
     * Starts BLE proximity scanning for intercom and RensaTro readers.
     */
    private fun startAccessPointBleProximityScanning() {
        isProximityScanActive = true
        AppLogger.coreLogger().info(
            tag(),
            "Starting BLE proximity scan (intercom + rensatro) accessPoints=${accessPoints.size}"
        )
        // The previous session is unregistered first, so two registrations never run at the same
        // time.
        proximityScanSession?.unregister()
        // The interval is passed before the window: 10 seconds, then 5 seconds.
        proximityScanSession = bleDeviceScanner.subscribe(
            viewModelScope,
            BLE_SCAN_FILTERS,
            PROXIMITY_SCAN_INTERVAL,
            PROXIMITY_SCAN_WINDOW
        )
        // The collector is replaced as well. If the session or its device stream is null, the job
        // ends at once.
        proximityScanJob?.cancel()
        proximityScanJob = viewModelScope.launch {
            val devices = proximityScanSession?.devices ?: return@launch
            devices.collect { found ->
                onProximityDevicesUpdated(found)
            }
        }
    }

    /**
     * Stops BLE proximity scanning and clears the nearby access point state.
     */
    private fun stopBleProximityScan() {
        // Items are cleared even when no scan is active, so stale proximity state never survives a
        // stop request.
        if (!isProximityScanActive) {
            clearProximityItems()
            return
        }
        isProximityScanActive = false
        proximityScanJob?.cancel()
        proximityScanJob = null
        proximityScanSession?.unregister()
        proximityScanSession = null
        // Drops the devices stored by onProximityDevicesUpdated so that a later scan does not
        // start from them.
        proximityDeviceCache.invalidate()
        clearProximityItems()
    }

    /**
     * Starts or stops the proximity scan whenever BLE-relevant state changes.
     */
    private fun updateBleProximityScan() {
        if (!shouldRunBleProximityScan()) {
            stopBleProximityScan()
            return
        }
        // When a scan is already running, the existing session simply continues.
        if (isProximityScanActive) {
            return
        }
        startAccessPointBleProximityScanning()
    }

    private fun shouldRunBleProximityScan(): Boolean {
        val hasBleAccessPoints = accessPoints.any { it.hasBleAccess() }
        // The scan runs only while the tab is visible and shows the doors in range, BLE is ready, and at
        // least one access point allows BLE unlock. An empty list therefore stops it.
        return isTabVisible && isBleProximityObserved && bleAccess.value.isReady && hasBleAccessPoints
    }

    /**
     * BLE fallback after a failed network unlock.
     */
    private suspend fun tryBleUnlockForSto(
        elementId: Int,
        accessPoint: BmxAccessPoint,
        startTime: Long
    ): StoBleUnlockResult {
        // Each of the two guards returns a failure without scanning: the access point must allow
        // BLE and Bluetooth must be ready. The method is null in both cases.
        if (!accessPoint.hasBleAccess()) {
            AppLogger.coreLogger().info(
                tag(),
                "[STO] Skipping BLE fallback: access point not BLE-unlock eligible accessPointId=${accessPoint.id}."
            )
            return StoBleUnlockResult(false, null)
        }
        if (!bleAccess.value.isReady) {
            AppLogger.coreLogger().info(
                tag(),
                "[STO] Skipping BLE fallback: Bluetooth not ready (enabled + permissions). accessPointId=${accessPoint.id}."
            )
            return StoBleUnlockResult(false, null)
        }
        AppLogger.coreLogger().info(
            tag(),
            "[STO] BLE unlock: attempting closest peripheral after network failure. accessPointId=${accessPoint.id} tenantId=${accessPoint.tenantId}"
        )
        // The coordinator scans and tries the unlock. The attempt carries both the Result and the
        // method it used.
        val attempt = accessPointBleUnlockCoordinator.scanAndUnlock(accessPoint)
        val result = attempt.result
        if (result.isSuccess) {
            // The success type tells which reader answered. Each branch logs its own fields and
            // records the duration with its own DoorUnlockMethod, measured from openDoor's start
            // time.
            when (val success = result.getOrThrow()) {
                is BleUnlockSuccess.Intercom -> {
                    val intercomResult = success.value as IntercomUnlockResult
                    val tenantSuffix = intercomResult.tenantIdFromPayload?.let { " tenantId=$it" } ?: ""
                    AppLogger.coreLogger().info(
                        tag(),
                        "[STO] Intercom BLE unlock: SUCCESS accessPointId=${accessPoint.id} status=${intercomResult.statusField} raw=${intercomResult.statusRawJson}$tenantSuffix"
                    )
                    logDoorUnlockDurationUseCase.logDoorUnlockDuration(startTime, accessPoint.id, DoorUnlockMethod.BLE_INTERCOM, true)
                }

                is BleUnlockSuccess.Rensatro -> {
                    AppLogger.coreLogger().info(
                        tag(),
                        "[STO] RensaTro BLE unlock: SUCCESS accessPointId=${accessPoint.id} readerSerial=${success.value.readerSerialHex} tc=${success.value.transactionCertificateHex}"
                    )
                    logDoorUnlockDurationUseCase.logDoorUnlockDuration(startTime, accessPoint.id, DoorUnlockMethod.BLE_RENSATRO, true)
                }
            }
            // Success marks the card unlocked here; openDoor then posts nothing more for this
            // path.
            accessStateLiveData.postValue(AccessState.Unlocked(elementId))
        }
        // A failure is logged and reported but not posted; openDoor decides which error the card
        // shows.
        val error = result.exceptionOrNull()
        if (error != null) {
            AppLogger.coreLogger().warn(
                tag(),
                "[STO] BLE unlock: FAILED accessPointId=${accessPoint.id}: ${error.message}."
            )
            error.reportError(tag())
        }
        return StoBleUnlockResult(result.isSuccess, attempt.method)
    }

    /**
     * Calls the APU repository once and cancels the card's timeout job on either outcome, so the
     * slow-network hint and the reset to Idle cannot overwrite the result. Success posts Unlocked.
     * A failure is returned to openDoor without changing the card state.
     */
    private suspend fun unlockAccessPointViaApu(elementId: Int, accessPoint: BmxAccessPoint): Result<Unit> {
        AppLogger.networkLogger().info(
            tag(),
            "[STO] Network unlock (APU): starting accessPointId=${accessPoint.id} tenantId=${accessPoint.tenantId}"
        )
        val result = apuRepository.unlockAccessPoint(accessPoint.id, accessPoint.tenantId)
        val error = result.exceptionOrNull()
        if (error == null) {
            cancelPendingUnlock(elementId)
            AppLogger.networkLogger().info(tag(), "[STO] Network unlock (APU): success accessPointId=${accessPoint.id}")
            AppLogger.coreLogger().info(
                tag(),
                "Success Open Door for tenantId: ${accessPoint.tenantId} accessPoint: ${accessPoint.id}"
            )
            accessStateLiveData.postValue(AccessState.Unlocked(elementId))
            return Result.success(Unit)
        }
        cancelPendingUnlock(elementId)
        AppLogger.networkLogger().logErrorMessage(tag(), "[STO] Network unlock (APU): failed accessPointId=${accessPoint.id}", error)
        return Result.failure(error)
    }

    /**
     * Checks the runtime location permissions. hasLocationPermission checks isLocationEnabled
     * instead, and updateGeofenceState requires both.
     */
    private fun isLocationPermissionGranted(): Boolean {
        return permissionsManager.hasPermissions(PermissionSets.INSTANCE.locationPermissions as Set<String>)
    }

    /**
     * Defaults to false when the key has never been written.
     */
    private fun isLocationEducationConfirmed(): Boolean {
        return sharedPrefsUtil.getBoolean(SharedPreferencesUtil.Key.LOCATION_PERMISSION_EDUCATION_CONFIRMED, false)
    }

    /**
     * Shows a slow-network hint and finally resets the card if the APU unlock does not finish in time.
     */
    private fun startApuUnlockTimeout(elementId: Int) {
        // Cancels an earlier timer for the same card, so each element id has at most one timer.
        cancelPendingUnlock(elementId)
        val job = viewModelScope.launch {
            // With the constants: the hint appears after 5 s, then 15 − 5 = 10 s more pass, and
            // the card returns to Idle 15 s after the tap.
            delay(APU_SLOW_NETWORK_DELAY)
            accessStateLiveData.value = AccessState.Requesting(elementId, R.string.apu_unlock_slow_internet)
            delay(APU_UNLOCK_TIMEOUT - APU_SLOW_NETWORK_DELAY)
            accessStateLiveData.value = AccessState.Idle(elementId)
            hideLoading()
        }
        pendingUnlockJobs[elementId] = job
        // The identity check protects a newer job. cancelPendingUnlock removes the old entry
        // before the new job is stored, and the old job's completion can run afterwards; without
        // ===, it would remove the newer entry.
        job.invokeOnCompletion {
            if (pendingUnlockJobs[elementId] === job) {
                pendingUnlockJobs.remove(elementId)
            }
        }
    }

    /**
     * Because the entry is removed before cancelling, the cancelled job's completion handler finds
     * no match and does nothing.
     */
    private fun cancelPendingUnlock(elementId: Int) {
        pendingUnlockJobs.remove(elementId)?.cancel()
    }

    /**
     * Operates a Lorneno lock over BLE.
     *
     * @param elementId the card element id.
     * @param smartLock the lock to operate.
     */
    private fun operateLornenoLockBle(elementId: Int, smartLock: BmxSmartLock) {
        AppLogger.coreLogger()
            .info(tag(), "${smartLock.name} Attempting to open via BLE.")

        viewModelScope.launch {
            try {
                // Both ids must be present. getLornenoCredentialsFor returns nulls for missing or
                // wrong details, which leads to the failure branch.
                val (siteId, lockId) = getLornenoCredentialsFor(smartLock)
                if (siteId != null && lockId != null) {
                    // The callback maps each provider state to a card state or a tap-to-unlock UI
                    // event. ERROR resets the card to Idle and posts Failed.
                    lornenoProvider.unlockLornenoLock(lockId, siteId) { state ->
                        when (state) {
                            LornenoLockState.PROCESSING ->
                                accessStateLiveData.value = AccessState.Requesting(elementId)

                            LornenoLockState.START_PAIRING ->
                                postCurrentUi(TapToUnlockEvent2.Pairing)

                            LornenoLockState.STOP_PAIRING ->
                                postCurrentUi(TapToUnlockEvent2.Hide)

                            LornenoLockState.UNLOCKED ->
                                accessStateLiveData.value = AccessState.Unlocked(elementId)

                            LornenoLockState.ERROR ->
                                onLornenoUnlockFailed(elementId)
                        }
                    }
                } else {
                    onLornenoUnlockFailed(elementId)
                    AppLogger.coreLogger()
                        .warn(tag(), "Failed to operate Lorneno lock with siteId=$siteId, and lockId=$lockId")
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                onLornenoUnlockFailed(elementId)
                AppLogger.coreLogger().error(tag(), "Lorneno unlock failed, clearing wait state: ${e.message}", e)
            }
        }
    }

    /**
     * Logs when anything is missing but still returns the pair. The caller treats either null as a
     * failure.
     */
    private fun getLornenoCredentialsFor(smartLock: BmxSmartLock): Pair<String?, String?> {
        val details = smartLock.details as? LornenoSmartLockDetails
        if (details == null || details.siteId == null || details.deviceId == null) {
            AppLogger.coreLogger().warn(tag(), "Invalid LornenoSmartLockDetails for smartLock: ${smartLock.id}")
        }
        return Pair(details?.siteId, details?.deviceId)
    }

    /**
     * Resets the card to Idle rather than an error state, and tells the UI through Failed.
     */
    private fun onLornenoUnlockFailed(elementId: Int) {
        accessStateLiveData.value = AccessState.Idle(elementId)
        postCurrentUi(TapToUnlockEvent2.Failed)
    }

    /**
     * Operates a Yale (August) lock over BLE.
     *
     * @param elementId the card element id.
     * @param smartLock the lock to operate.
     */
    private fun operateYaleLockBle(elementId: Int, smartLock: BmxSmartLock) {
        AppLogger.coreLogger().info(tag(), "${smartLock.name} Opened via BLE.")
        viewModelScope.launch {
            // The id resolves only for a lock registered in authorizedLocks. Otherwise the call
            // only logs, and the card state stays unchanged.
            val lockId = getYaleLockIdFor(smartLock)
            if (lockId != null) {
                accessStateLiveData.value = AccessState.Requesting(elementId)
                // The outcome arrives later through yaleLockProvider.stateFlow and is handled in
                // onYaleLockEvent, once observeYaleLock has been called.
                yaleLockProvider.operateLock(YaleRequestParams(elementId, lockId, smartLock.id))
            } else {
                AppLogger.coreLogger()
                    .warn(
                        tag(),
                        "Failed to operate Yale Lock: Lock ID not found for elementId: $elementId"
                    )
            }
        }
    }

    /**
     * Returns details.lockId only when a Lock with that id is present in authorizedLocks.
     */
    private fun getYaleLockIdFor(smartLock: BmxSmartLock): String? {
        val details = smartLock.details as? YaleSmartLockDetails
        if (details == null) {
            AppLogger.coreLogger().warn(tag(), "Invalid YaleSmartLockDetails for smartLock: ${smartLock.id}")
            return null
        }
        return authorizedLocks.firstOrNull { it.id == details.lockId }?.id
    }

    /**
     * Opens a Yale lock through the API.
     *
     * @param elementId the card element id.
     * @param smartLock the lock to open.
     */
    private fun openYaleLockApi(elementId: Int, smartLock: BmxSmartLock) {
        AppLogger.coreLogger().info(tag(), "${smartLock.name} Opened via API.")
        // When yaleOperationEnabled is false, the method returns after the log line and the card
        // state does not change.
        if (!yaleOperationEnabled.value) {
            return
        }
        launchDataLoad {
            // Success also pulses the Bluetooth validation state through postYaleLockValidation.
            graphQLRepository.unlockDevice(smartLock.id, selectedTenantId!!).collect { result ->
                result.onSuccess {
                    accessStateLiveData.value = AccessState.Unlocked(elementId)
                    postYaleLockValidation()
                }.onFailure { error ->
                    accessStateLiveData.value = buildErrorState(elementId, error)
                }
            }
        }
    }

    /**
     * A throwable without a message gives the text "Unknown error".
     */
    private fun buildErrorState(elementId: Int, throwable: Throwable): AccessState {
        val message = throwable.message ?: "Unknown error"
        AppLogger.bleLogger().error(tag(), "Error: $message")
        return AccessState.Error(elementId, message)
    }

    /**
     * Looks only in the cached snapshot, so it returns null before the first load.
     */
    private fun findSmartLockById(id: String): BmxSmartLock? {
        val devices = deviceListEvents.replayCache.firstOrNull() ?: return null
        return devices.fourth?.firstOrNull { it.id == id }
    }

    private fun tryCloseConnection() {
        AppLogger.coreLogger().info(tag(), "tryCloseConnection()")

        // NonCancellable replaces the scope's job, so onStop still runs when viewModelScope is
        // already cancelled, as it is once clearing begins.
        viewModelScope.launch(NonCancellable) {
            yaleLockProvider.onStop()
        }
    }

    /**
     * Stops what this instance started: the credential job, the scan session, Bluetooth
     * monitoring, the geofence and the lock provider connection.
     */
    override fun onCleared() {
        super.onCleared()
        AppLogger.coreLogger().info(tag(), "onCleared()")
        lornenoSyncJob?.cancel()

        stopBleProximityScan()

        bluetoothStateMonitor.stopMonitoring()
        geofenceBuilder.removeGeofence()

        tryCloseConnection()
    }

    fun requestLocationPermission() {
        permissionsManager.requestPermissions(PermissionSets.INSTANCE.locationPermissions as Set<String>, false)
    }

    /**
     * Registers the building geofence; the radius is converted to meters.
     */
    private fun addGeofence() {
        // Precondition: buildingLocation is non-null. updateGeofenceState calls this only when
        // isGeofenceReady is true.
        val latitude = buildingLocation!!.latitude
        val longitude = buildingLocation!!.longitude
        // Only the value passed to the geofence is converted. geofenceRadius keeps the building's
        // unit, and that is what the warning states carry.
        val radius = when (geofenceRadiusUnit) {
            Geofence.RadiusUnit.FEET -> feetToMeters(geofenceRadius)
            Geofence.RadiusUnit.METERS -> geofenceRadius.toFloat()
        }
        // The callback later replaces the Monitoring(false) set by updateGeofenceState. Inside
        // hides the warning; outside shows Monitoring(true, radius).
        geofenceBuilder.addGeofence(latitude, longitude, radius) { inside ->
            if (inside) {
                geofenceWarningState.value = GeofenceWarningState.Hidden
            } else {
                geofenceWarningState.value = GeofenceWarningState.Monitoring(true, geofenceRadius)
            }
        }
    }

    /**
     * Needs both the tenant's geofence flag and a building location.
     */
    private fun isGeofenceReady(): Boolean {
        return geofenceInside && buildingLocation != null
    }

    /**
     * Not ready gives Hidden. Ready with permission granted and location enabled registers the
     * geofence and gives Monitoring(false). Ready otherwise gives PermissionRequired. Education is
     * offered separately when the geofence is ready, permission is missing and the user has not
     * confirmed the education before.
     */
    private fun updateGeofenceState() {
        if (isGeofenceReady() && !isLocationPermissionGranted() && !isLocationEducationConfirmed()) {
            locationEducationStateFlow.value = GeofenceWarningState.LocationEducation(geofenceRadius)
        }
        val state = if (isGeofenceReady()) {
            if (isLocationPermissionGranted() && hasLocationPermission()) {
                addGeofence()
                GeofenceWarningState.Monitoring(false, geofenceRadius)
            } else {
                GeofenceWarningState.PermissionRequired(geofenceRadius)
            }
        } else {
            GeofenceWarningState.Hidden
        }
        geofenceWarningState.value = state
        // Recomputed here because the device-count flag is true only while the warning is Hidden.
        updateMoreThanTenDevicesLiveData()
    }

    private fun updateMoreThanTenDevicesLiveData() {
        // Sums the four cached lists and treats a null list as zero. Elevators are derived from
        // access points, so an elevator is counted in both lists. Example: 6 access points
        // including 2 elevators, no remote locks and 3 smart locks give 6 + 0 + 2 + 3 = 11, which
        // sets true only while the geofence warning is Hidden.
        val deviceLists = deviceListEvents.replayCache.firstOrNull()?.let { listOf(it.first, it.second, it.third, it.fourth) } ?: emptyList()
        var deviceCount = 0
        for (list in deviceLists) {
            deviceCount += list?.size ?: 0
        }
        moreThanTenDevicesLiveData.value =
            deviceCount > 10 && geofenceWarningState.value == GeofenceWarningState.Hidden
    }

    /**
     * Logs the open, records the activity with the policy, then re-reads banner and badge
     * visibility from it.
     */
    fun onAiShortcutOpened() {
        analyticsRepository.logEvent(EventId.MAINTENANCE_AI_SHORTCUT_OPEN)
        maintenanceAiOnboardingDisplayPolicy.markActivityShown()
        updateMaintenanceAiBanner()
    }

    fun onMaintenanceAiGetStarted() {
        analyticsRepository.logEvent(EventId.MAINTENANCE_AI_GET_STARTED)
        maintenanceAiOnboardingDisplayPolicy.markActivityShown()
        updateMaintenanceAiBanner()
    }

    fun markMaintenanceAiSeen() {
        maintenanceAiOnboardingDisplayPolicy.markActivityShown()
        updateMaintenanceAiBanner()
    }

    /**
     * Logs once per ViewModel instance; every later call returns early.
     */
    fun onMaintenanceAiBannerShown() {
        if (aiBannerShown) {
            return
        }
        aiBannerShown = true
        analyticsRepository.logEvent(EventId.MAINTENANCE_AI_BANNER_SHOWN)
    }

    /**
     * Availability is an input to both the banner and the badge decision, so both are
     * re-evaluated.
     */
    fun setMaintenanceAiAvailable(available: Boolean) {
        maintenanceAiAvailable = available
        updateMaintenanceAiBanner()
    }

    /**
     * The policy decides both values from the current availability.
     */
    private fun updateMaintenanceAiBanner() {
        maintenanceAiBannerVisible.value = maintenanceAiOnboardingDisplayPolicy.shouldShowBanner(maintenanceAiAvailable)
        maintenanceAiShortcutVisibleFlow.value =
            maintenanceAiOnboardingDisplayPolicy.shouldShowBadge(maintenanceAiAvailable)
    }

    private fun updateProfilePhotoBanner() {
        // The current user may still be null before the user flow first emits; the policy receives
        // it as it is.
        profilePhotoBannerState.value = profilePhotoBannerDisplayPolicy.shouldShowBanner(userPhotoRequired, currentUser)
    }

    fun onBannerDismissed() {
        // Acts on whichever banner currentBanner shows at that moment. The suspension banner and
        // None have no dismiss action.
        when (currentBanner.value) {
            is HomeTabBanner.ProfilePhoto -> {
                profilePhotoBannerDisplayPolicy.recordDismissWithoutAction()
                updateProfilePhotoBanner()
            }

            is HomeTabBanner.MaintenanceAIOnboarding -> {
                analyticsRepository.logEvent(EventId.MAINTENANCE_AI_BANNER_DISMISSED)
                maintenanceAiOnboardingDisplayPolicy.markDismissed()
                updateMaintenanceAiBanner()
            }

            is HomeTabBanner.WearOSSetup -> dismissWearOsSetup()

            is HomeTabBanner.BuildingSuspension, is HomeTabBanner.None -> Unit
        }
    }

    fun dismissWearOsSetup() {
        // Stored in preferences, so checkWearOSSetup keeps the banner hidden in later instances
        // too.
        sharedPrefsUtil.setBoolean(SharedPreferencesUtil.Key.WEAR_OS_SETUP_DISMISSED, true)
        wearOsSetupVisible.value = false
    }

    fun observeBluetoothState() {
        // Both fields get the same value. bluetoothEnabled feeds bleAccess, and isBluetoothOn is
        // read by postYaleLockValidation.
        bluetoothStateMonitor.startMonitoring { isEnabled ->
            isBluetoothOn = isEnabled
            bluetoothEnabled.value = isEnabled
        }
    }

    fun setBlePermissionsGranted(granted: Boolean) {
        AppLogger.bleLogger().info(tag(), "BLE Permissions granted: $granted")
        // Feeds bleAccess, whose collector in init re-checks the proximity scan.
        blePermissionsFlow.value = granted
    }

    private fun wifiUnlockAnalytics(device: BmxDevice) {
        // Passes the smart lock's brand, or null for any other device, such as an access point.
        if (device is BmxSmartLock) {
            logOpenDoorWifiUnlockIfSmartLockBrandUseCase.logWifiOpenDoor(device.brand)
        } else {
            logOpenDoorWifiUnlockIfSmartLockBrandUseCase.logWifiOpenDoor(null)
        }
    }

    /**
     * Shows the Wear OS setup banner when a watch is connected and the banner was not dismissed.
     */
    private fun checkWearOSSetup() {
        viewModelScope.launch {
            try {
                val isDismissed = sharedPrefsUtil.getBoolean(
                    SharedPreferencesUtil.Key.WEAR_OS_SETUP_DISMISSED,
                    false
                )
                // A stored dismissal wins without asking the watch connection.
                if (isDismissed) {
                    wearOsSetupVisible.value = false
                    return@launch
                }

                // Any connected node is enough to show the banner; an exception hides it.
                val connectedNodes = wearCommunicationManager.getConnectedNodes()
                wearOsSetupVisible.value = connectedNodes.isNotEmpty()
            } catch (e: Exception) {
                AppLogger.bleLogger()
                    .error(
                        tag(),
                        "Error checking Wear OS connection: ${e.message}"
                    )
                wearOsSetupVisible.value = false
            }
        }
    }

    /** The tenant's cards: access points, remote locks, the elevators among the access points, smart locks. */
    private suspend fun CallService.getTenantDevices(tenantIds: List<String>, fetchPolicy: FetchPolicy) =
        fetchCardItems(tenantIds, fetchPolicy).map { result ->
            val (accessPoints, remoteLocks, smartLocks) = result.getOrThrow()
            // getOrThrow rethrows a failed result, which ends the collection in collectCardItems.
            // Elevators are built from the first list only.
            Quadruple<List<BmxDevice>?, List<BmxDevice>?, List<BmxDevice>?, List<BmxSmartLock>?>(
                accessPoints, remoteLocks, getElevatorsFor(accessPoints), smartLocks
            )
        }

    /**
     * Maps callable elevator access points to elevators.
     */
    private fun getElevatorsFor(devices: List<BmxDevice>): List<BmxElevator> {
        // An access point becomes an elevator only when both elevator flags are set; any other one
        // maps to null and is dropped.
        return devices.mapNotNull { device ->
            val accessPoint = device as BmxAccessPoint
            if (accessPoint.hasElevatorCall && accessPoint.hasElevatorEnabled) {
                BmxElevator.fromAccessPoint(accessPoint)
            } else {
                null
            }
        }
    }

    /**
     * Applies tenant geofence.
     *
     * @param tenant the selected tenant.
     */
    private fun applyTenantGeofence(tenant: BmxTenant) {
        // When the building has a geofence its centre, radius and unit are copied; otherwise all
        // three are cleared so that isGeofenceReady turns false.
        geofenceInside = tenant.geofenceEnabled
        tenant.building?.geofence?.let { geofence ->
            buildingLocation = Location("").apply {
                latitude = geofence.latitude
                longitude = geofence.longitude
            }
            geofenceRadius = geofence.radius
            // A missing unit defaults to feet.
            geofenceRadiusUnit = geofence.radiusUnit ?: Geofence.RadiusUnit.FEET
        } ?: run {
            // Clear geofence data when no geofence is available
            buildingLocation = null
            geofenceRadius = 0
            geofenceRadiusUnit = Geofence.RadiusUnit.FEET
        }
    }

    /**
     * Delegates to permissionsManager.isLocationEnabled despite its name.
     */
    fun hasLocationPermission(): Boolean = permissionsManager.isLocationEnabled()

    /**
     * Each call launches another collector. Without a call, stateFlow events, including BLE
     * operation results, are not handled here.
     */
    fun observeYaleLock() {
        viewModelScope.launch {
            yaleLockProvider.stateFlow.collect { event ->
                onYaleLockEvent(event)
            }
        }
    }

    private fun onYaleLockEvent(event: BluetoothResult) {
        when (event) {
            is BluetoothResult.ResultReceived -> {
                // A ResultReceived with a null result is ignored.
                val result = event.result
                if (result != null) {
                    handleYaleOperationResult(event.code, result)
                }
            }

            is BluetoothResult.BluetoothStateUpdate -> {
                // Connection updates are logged and passed on unchanged to yaleEvents for the UI.
                val id = event.id
                val isConnected = event.yaleLockBleStatus.isBleConnected
                AppLogger.bleLogger().info(tag(), "Lock: ${event.yaleLockBleStatus.lockId} id: $id BLE isConnected: $isConnected")
                yaleEventLiveData.value = event
            }

            is BluetoothResult.LoadingResult -> {
                AppLogger.coreLogger().info("Loading...")
            }

            is BluetoothResult.ErrorResult -> {
                // An SDK error falls back to the network unlock through unlock() for the lock
                // found in the cached snapshot. An unknown bmxId does nothing.
                AppLogger.bleLogger().warn(tag(), "Yale SDK Error for lock: ${event.data}")
                val smartLock = findSmartLockById(event.data.bmxId)
                if (smartLock != null) {
                    unlock(event.data.itemId, smartLock)
                }
            }
        }
    }

    private fun handleYaleOperationResult(elementId: Int, result: AuResult<*>) {
        // Any AuResult other than Success or Failure also ends in an Error state for the card.
        when (result) {
            is AuResult.Success -> {
                AppLogger.coreLogger().info(tag(), "Adapter Item id: $elementId  Position: ${result.value}")
                accessStateLiveData.value = AccessState.Unlocked(elementId)
                postYaleLockValidation()
            }

            is AuResult.Failure -> {
                val message = result.error.message
                AppLogger.coreLogger().warn(tag(), message.toString())
                accessStateLiveData.value = AccessState.Error(elementId, "Error opening Yale $message")
            }

            else -> accessStateLiveData.value = AccessState.Error(elementId, "Error opening Yale")
        }
    }

    private fun initYaleLocks(ralvaTia: List<BmxSmartLock>?) {
        // Registers locks for BLE only if Bluetooth is ready when the list arrives. Locks loaded
        // while not ready wait for the next load, since this is called only from collectCardItems.
        if (bleAccess.value.isReady) {
            viewModelScope.launch {
                ralvaTia.orEmpty()
                    .filter { it.details is YaleSmartLockDetails }
                    .forEach { initializeYaleLock(it) }
            }
        }
    }

    /**
     * Initializes the August SDK if needed and registers the lock it returns.
     */
    private suspend fun initializeYaleLock(smartLock: BmxSmartLock) {
        val details = smartLock.details as? YaleSmartLockDetails
        if (details == null) {
            AppLogger.coreLogger().error(tag(), "Invalid lock details for lock: ${smartLock.brand.name}")
            yaleLockProvider.reportError(YaleLockError.Initialization("Invalid lock details are null"))
            return
        }
        // A null or empty id is reported to the provider and ends the method.
        val lockId = details.lockId
        if (lockId.isNullOrEmpty()) {
            AppLogger.coreLogger().error(tag(), "Missing lock ID for Yale lock $details")
            yaleLockProvider.reportError(YaleLockError.Initialization("Missing lock ID"))
            return
        }
        // SDK initialization is tried once per call, and the method returns if the provider still
        // reports uninitialized. An exception here is only logged, and the code goes on to
        // getLock.
        try {
            if (!yaleLockProvider.isInitialized()) {
                AppLogger.coreLogger().info(tag(), "Initializing August SDK for lock ID: $lockId")
                yaleLockProvider.initTalleVo()
                if (!yaleLockProvider.isInitialized()) {
                    AppLogger.coreLogger().error(tag(), "Failed to initialize August SDK for lock ID: $lockId")
                    return
                }
            }
        } catch (e: Exception) {
            AppLogger.bleLogger().error(tag(), e.message.toString())
        }
        // Only a lock the provider returns is added to authorizedLocks, which operateYaleLockBle
        // needs in order to resolve it.
        val lock = yaleLockProvider.getLock(lockId)
        if (lock == null) {
            AppLogger.coreLogger().error(tag(), "Failed to retrieve lock for ID: $lockId")
            yaleLockProvider.reportError(YaleLockError.Initialization("Failed to retrieve lock"))
            return
        }
        AppLogger.coreLogger().info(
            tag(),
            "Lock found: ${lock.name}, LockPosition: ${lock.statusDetails?.status}"
        )
        setAuthorizedLock(lock)
    }

    /**
     * Briefly publishes the Bluetooth validation result, then returns to idle.
     */
    private fun postYaleLockValidation() {
        viewModelScope.launch {
            // Not ready: shows BluetoothDisabled if Bluetooth is off, otherwise
            // BluetoothPermissionNotGranted if permissions are missing, for 100 ms. Ready: shows
            // BluetoothEnabled for 200 ms. If neither not-ready case matches, the state is left
            // unchanged until the reset to Idle.
            if (!bleAccess.value.isReady) {
                if (!isBluetoothOn) {
                    yaleValidationStateFlow.value = BluetoothState.BluetoothDisabled
                } else if (!blePermissionsFlow.value) {
                    yaleValidationStateFlow.value = BluetoothState.BluetoothPermissionNotGranted
                }
                delay(100L)
                yaleValidationStateFlow.value = BluetoothState.Idle
            } else {
                yaleValidationStateFlow.value = BluetoothState.BluetoothEnabled
                delay(200L)
                yaleValidationStateFlow.value = BluetoothState.Idle
            }
        }
    }

    fun checkTapToUnlockProgress() {
        // A false return means a sync was already running. The flag is set either way and is
        // cleared by the next sync event.
        if (!sollaviaProvider.startTapToUnlockSync()) {
            AppLogger.coreLogger()
                .debug(tag(), "checkTapToUnlockProgress: sync already in flight, will show result when complete")
        }
        isTapToUnlockInProgress = true
    }

    private fun onProximityDevicesUpdated(devices: List<BleItem2>) {
        // Raw devices are stored before near ids are derived, so the cache holds the latest scan.
        proximityDeviceCache.store(devices)
        refreshProximityItems(devices)
    }

    private fun refreshProximityItems(devices: List<BleItem2>) {
        // Only access points the resolver marks eligible can appear. The tracker turns the matched
        // distances into the published set.
        val eligibleIds = ProximityResolver.eligibleIds(accessPoints)
        val matches = ProximityResolver.combinedDistances(accessPoints, devices)
        accessPointItems.value = proximityStabilizer.update(eligibleIds, matches)
    }

    private fun clearProximityItems() {
        proximityStabilizer.reset()
        accessPointItems.value = emptySet()
    }

    fun setUnlockAvailable(available: Boolean) {
        // Stays false whenever yaleOperationEnabled is false, whatever the caller passes.
        unlockAvailableLiveData.value = available && yaleOperationEnabled.value
    }

    fun refreshAccessPointsFromNetwork() {
        val tenant = selectedTenant
        // Shows syncing, then reloads with NetworkOnly, replacing any running load.
        if (tenant != null) {
            syncInProgress.value = true
            loadAccessPoints(tenant, FetchPolicy.NetworkOnly)
        }
    }

    fun onTenantChanged(tenant: BmxTenant) {
        // Re-selecting the same tenant keeps an active scan, while a different tenant stops it
        // because its access points no longer apply. After that, credentials refresh, the previous
        // load is cancelled, cache-then-network loading starts and thermostat data is requested.
        val isSameTenant = selectedTenant?.id == tenant.id
        selectedTenant = tenant
        if (!isSameTenant) {
            stopBleProximityScan()
        }
        syncBleCredentialsForSelectedTenant(tenant)
        // selectedTenant was just assigned, so this block always runs.
        selectedTenant?.let { current ->
            selectedTenantId = current.id
            tenantSelectedLiveData.value = true
            tenantProcessingJob?.cancel()
            tenantProcessingJob = loadAccessPointsCacheThenNetwork(current)
            loadThermostatInfo(current)
        }
    }

    /** Whether the screen shows the doors in range: the proximity scan runs only while it does. */
    fun setBleProximityObserving(observing: Boolean) {
        isBleProximityObserved = observing
        updateBleProximityScan()
    }

    fun setTabVisible(visible: Boolean) {
        // Equal values return early, so repeated visibility calls do not re-check the scan.
        if (isTabVisible == visible) {
            return
        }
        isTabVisible = visible
        updateBleProximityScan()
    }

    /**
     * Continues or abandons the Lorneno unlock that was waiting for the user's confirmation.
     */
    fun resumePendingLornenoUnlock(confirmed: Boolean) {
        // The pending request is cleared before acting, so it runs at most once. With no pending
        // request nothing happens.
        val pending = pendingLornenoUnlock ?: return
        pendingLornenoUnlock = null
        if (confirmed) {
            operateLornenoLockBle(pending.elementId, pending.smartLock)
            return
        }
        accessStateLiveData.value = AccessState.Idle(pending.elementId)
    }

    fun unlock(elementId: Int, bmxDevice: BmxDevice) {
        // Network unlock for any device, using selectedTenantId from onTenantChanged. It is also
        // the fallback after an SDK error in onYaleLockEvent.
        launchDataLoad {
            graphQLRepository.unlockDevice(bmxDevice.id, selectedTenantId!!).collect { result ->
                result.onSuccess {
                    accessStateLiveData.value = AccessState.Unlocked(elementId)
                    wifiUnlockAnalytics(bmxDevice)
                }.onFailure { error ->
                    accessStateLiveData.value = buildErrorState(elementId, error)
                }
            }
        }
    }

    override val tag: String get() = logTag

    /**
     * Same value as the tag property, for call sites that call a function.
     */
    fun tag(): String = logTag

    val syncing: LiveData<Boolean>
        get() = syncInProgress

    fun shouldShowSaltoLock(): Boolean {
        // Creates a new repository instance on every call.
        return ElsaNixRepository().isEnabled()
    }

    fun postCurrentUi(uiEvent: TapToUnlockEvent2) {
        // postValue lets provider callbacks and coroutines send UI events from any thread.
        uiEventLiveData.postValue(uiEvent)
    }

    fun callElevator(elementId: Int, bmxElevator: BmxElevator) {
        launchDataLoad {
            // Returns without any state change when no tenant is selected. An empty idSuffix emits
            // a message on elevatorEventFlow instead of calling the network.
            val tenantId = selectedTenantId ?: return@launchDataLoad
            val elevatorId = bmxElevator.idSuffix
            if (elevatorId.isEmpty()) {
                AppLogger.coreLogger().error(tag(), "Elevator id is not of the expected format.")
                elevatorEvents.emit("Elevator id is not of the expected format.")
                return@launchDataLoad
            }
            graphQLRepository.requestElevator(bmxElevator.idSuffix, tenantId).collect { result ->
                result.onSuccess {
                    accessStateLiveData.value = AccessState.Unlocked(elementId)
                }.onFailure { error ->
                    accessStateLiveData.value = buildErrorState(elementId, error)
                }
            }
        }
    }

    /**
     * Opens a door over the network first and falls back to BLE when that fails.
     */
    fun openDoor(elementId: Int, accessPoint: BmxAccessPoint) {
        lastAccessPointDeviceList = accessPoint.name
        // The timer starts first so that the slow-network hint can appear while the request waits;
        // unlockAccessPointViaApu cancels it once the request returns.
        startApuUnlockTimeout(elementId)
        // elapsedRealtime is monotonic; the BLE fallback passes it on for the duration metric.
        val startTime = SystemClock.elapsedRealtime()
        launchDataLoad {
            val apuError = unlockAccessPointViaApu(elementId, accessPoint).exceptionOrNull()
            if (apuError == null) {
                wifiUnlockAnalytics(accessPoint)
                return@launchDataLoad
            }
            // BLE runs only after a network failure, with no timer. If BLE also fails, the card
            // shows the APU error, not the BLE one.
            val bleResult = tryBleUnlockForSto(elementId, accessPoint, startTime)
            if (!bleResult.success) {
                accessStateLiveData.postValue(buildErrorState(elementId, apuError))
            }
        }
    }

    fun requestLornenoUnlock(elementId: Int, smartLock: BmxSmartLock) {
        // A new request replaces any earlier pending one. The card stays in Requesting until
        // resumePendingLornenoUnlock is called.
        pendingLornenoUnlock = PendingLornenoUnlock(elementId, smartLock)
        accessStateLiveData.value = AccessState.Requesting(elementId)
        postCurrentUi(TapToUnlockEvent2.Lock)
    }

    fun openYaleLock(elementId: Int, smartLock: BmxSmartLock) {
        // BLE needs both readiness and an initialized SDK. Otherwise each missing condition is
        // logged and the API path is used.
        if (bleAccess.value.isReady && yaleLockProvider.isInitialized()) {
            operateYaleLockBle(elementId, smartLock)
            return
        }
        if (!bleAccess.value.isReady) {
            AppLogger.coreLogger().warn(tag(), "Bluetooth is not ready. Falling back to API.")
        }
        if (!yaleLockProvider.isInitialized()) {
            AppLogger.coreLogger().warn(tag(), "August SDK not initialized. Falling back to API.")
        }
        openYaleLockApi(elementId, smartLock)
    }

    companion object {
        /**
         * The intercom filter and RensatroScanFilter are passed to every proximity subscription.
         */
        private val BLE_SCAN_FILTERS: List<BleScanFilter> = listOf(IntercomScanFilter, RensatroScanFilter)
        private val PROXIMITY_SCAN_WINDOW: Duration = 5.seconds
        private val PROXIMITY_SCAN_INTERVAL: Duration = 10.seconds
        /**
         * startApuUnlockTimeout waits APU_SLOW_NETWORK_DELAY and then the difference, 15 − 5 = 10
         * s, before resetting the card.
         */
        val APU_SLOW_NETWORK_DELAY: Duration = 5.seconds
        val APU_UNLOCK_TIMEOUT: Duration = 15.seconds
    }

    /** Lorneno unlock waiting for the user's confirmation. */
    private data class PendingLornenoUnlock(
        val elementId: Int,
        val smartLock: BmxSmartLock,
    )

    /**
     * Result of the BLE fallback. attemptedMethod is null when a guard skipped the attempt.
     */
    private data class StoBleUnlockResult(
        val success: Boolean,
        val attemptedMethod: DoorUnlockMethod?,
    )
}
