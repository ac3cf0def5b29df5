/*
 * Holds the state behind a tabbed screen: the active tenants, the selected tenant and its
 * building, the current user, access points, a single reservation, an MFA setup intent and whether
 * camera management is shown. loadTenants fills the tenant list and picks a tenant, and loadRoles
 * then feeds that tenant's building into a flow that decides camera access. The selection lives in
 * selectedTenant and savedTenantId, which setSavedTenantId, selectUnit and clearSelection also
 * change. readyLiveData waits until both the tenant list and the user have arrived.
 */
package com.elnorel.elnorel.feature.legacy.activities

import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import com.apollographql.apollo3.cache.normalized.FetchPolicy
import com.elnorel.elnorel.ElnoRelApplication
import com.elnorel.elnorel.core.legacy.LegacyBaseViewModel
import com.elnorel.elnorel.data.repository.CameraRepository
import com.elnorel.elnorel.data.repository.ReservationRepositoryImpl
import com.elnorel.elnorel.data.repository.UserRepository
import com.elnorel.elnorel.integration.SollaviaProvider
import com.elnorel.elnorel.model.domain.BmxAccessPoint
import com.elnorel.elnorel.model.domain.BmxBuilding
import com.elnorel.elnorel.model.domain.BmxBuildingCapability
import com.elnorel.elnorel.model.domain.BmxReservation
import com.elnorel.elnorel.model.domain.BmxTenant
import com.elnorel.elnorel.model.domain.BmxUnit
import com.elnorel.elnorel.model.domain.ExternalLink
import com.elnorel.elnorel.model.domain.user.BmxUser
import com.elnorel.elnorel.utils.PermissionChecker
import com.elnorel.elnorel.utils.wrapError
import app.logging2.DispatcherProvider
import account.terms.CallService
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging3.AppLogger
import navigation.MfaNavigator as AppSettings
import analytics.events.ErrorUtils
import app.support.SingleUseValue
import app.support.TenantHolder

class TabViewModel(
    private val dispatchersProvider: DispatcherProvider,
    private val graphQLRepository: CallService,
    private val reservationRepository: ReservationRepositoryImpl,
    private val mfaSetupManager: AppSettings,
    private val userRepository: UserRepository,
    private val cameraRepository: CameraRepository,
    private val sollaviaProvider: SollaviaProvider,
) : LegacyBaseViewModel() {

    override val tag: String = TabViewModel::class.java.simpleName

    private val currentUserLiveData = MutableLiveData<BmxUser>()
    val currentUser: LiveData<BmxUser> get() = currentUserLiveData

    private val devicesLiveData = MutableLiveData<List<BmxAccessPoint>>()
    val devices: LiveData<List<BmxAccessPoint>> get() = devicesLiveData

    private val reservationLiveData = MutableLiveData<BmxReservation?>()
    val reservation: LiveData<BmxReservation?> get() = reservationLiveData

    private val tenantsMutableLiveData = MutableLiveData<List<BmxTenant>>()
    val tenants: LiveData<List<BmxTenant>> get() = tenantsMutableLiveData

    val selectedBuilding: BmxBuilding?
        get() = selectedTenant?.building

    val selectedUnitName: String
        get() {
            // Looks the selected tenant up by id in the list held by tenantsLiveData, so this is
            // empty until that list holds the tenant.
            return findSelectedTenantInList()?.unit?.getDisplayLabel().orEmpty()
        }

    val tenant: BmxTenant?
        get() = selectedTenant

    val tenantId: String
        get() = selectedTenant?.id.orEmpty()

    private val mfaIntentLiveData = MutableLiveData<SingleUseValue<Intent>>()
    val mfaIntentLiveDataExposed: LiveData<SingleUseValue<Intent>> get() = mfaIntentLiveData

    /**
     * A read-only view of the same list that tenants exposes, used for lookups and as a ready
     * source.
     */
    private val tenantsLiveData: LiveData<List<BmxTenant>> = tenantsMutableLiveData

    // Emits once both tenants and the current user are known: true when no tenant is active
    private val readyLiveData = MediatorLiveData<Boolean>()
    val readyLiveDataHidden: LiveData<Boolean> get() = readyLiveData

    val selectedUnit: BmxUnit? get() = selectedTenant?.unit

    val selectedUnitId: String
        get() {
            return findSelectedTenantInList()?.unit?.id.orEmpty()
        }

    /**
     * Returns null when nothing is selected or when the posted list does not yet contain the
     * selected id.
     */
    private fun findSelectedTenantInList(): BmxTenant? {
        val tenantId = selectedTenant?.id
        return tenantsLiveData.value?.firstOrNull { it.id == tenantId }
    }

    /**
     * The id that loadTenants tries to select first; selectUnit updates it and clearSelection
     * resets it.
     */
    private var savedTenantId = ""
    private var selectedTenant: BmxTenant? = null

    /**
     * MutableStateFlow drops a value equal to the current one, so refreshCountFlow is needed to
     * force a recheck for the same building.
     */
    private val buildingIdFlow = MutableStateFlow("")
    private val refreshCountFlow = MutableStateFlow(0)

    // Last successful camera-access result per building, used when a later check fails
    private val cameraAccessCache = mutableMapOf<String, Boolean>()
    /**
     * Capability flag per building guid, written by loadRoles before the building id is emitted.
     */
    private val cameraManagementByBuilding = mutableMapOf<String, Boolean>()
    /**
     * combine re-emits the building id whenever either the id or the refresh count changes.
     * mapLatest cancels an unfinished check when a newer value arrives. For example, if building
     * "b1" has the capability and canViewCameras("b1") returns true, true is cached; a later
     * refresh that throws still yields true.
     */
    val isCameraManagementEnabledLiveData: LiveData<Boolean> =
        combine(buildingIdFlow, refreshCountFlow) { buildingId, _ -> buildingId }
            .mapLatest { buildingId ->
                if (buildingId.isEmpty()) {
                    // No building selected, for example after clearSelection.
                    false
                } else if (cameraManagementByBuilding[buildingId] != true) {
                    // Buildings without the capability, or ones not yet seen by loadRoles, never
                    // reach the repository.
                    false
                } else {
                    try {
                        val result = cameraRepository.canViewCameras(buildingId)
                        cameraAccessCache[buildingId] = result
                        result
                    } catch (e: CancellationException) {
                        // Rethrown so that cancellation by mapLatest stops this check instead of
                        // being treated as a failed check.
                        throw e
                    } catch (e: Exception) {
                        val lastKnown = cameraAccessCache[buildingId]
                        AppLogger.getUiLogFacade().logWarningMessage(
                            tag,
                            "camera-access check failed for building $buildingId, using last-known value ($lastKnown): ${e.message}"
                        )
                        ErrorUtils.reportError(e, tag)
                        // Falls back to false when this building never had a successful check.
                        lastKnown ?: false
                    }
                }
            }.asLiveData()

    init {
        var rData: List<BmxTenant>? = null
        var uData: BmxUser? = null

        fun update() {
            // Waits until both sources have delivered at least once. For example, an empty tenant
            // list plus a loaded user gives true.
            if (rData == null || uData == null) return
            readyLiveData.value = rData?.none { it.isActive } ?: return
        }

        readyLiveData.addSource(tenantsLiveData) { items ->
            rData = items
            update()
        }
        readyLiveData.addSource(currentUserLiveData) {
            uData = it
            update()
        }

        viewModelScope.launch {
            // Each repository event bumps the refresh count, which reruns the camera-access check
            // for the current building.
            cameraRepository.events.collect {
                refresh()
            }
        }
    }

    fun onExternalLinkSelected(externalLink: ExternalLink) {
        val unitId = externalLink.unitId
        // Both ids must be non-empty; otherwise the link is ignored.
        if (!unitId.isNullOrEmpty() && !externalLink.reservationId.isNullOrEmpty()) {
            getReservation(unitId, externalLink.reservationId!!)
        }
    }

    private fun getReservation(unitId: String, reservationId: String) {
        launchDataLoad(false) {
            val reservationResult =
                reservationRepository.getSingleReservation(unitId, reservationId, "amenity_space")
            // The result is set on the main dispatcher because LiveData.value may only be assigned
            // there.
            withContext(dispatchersProvider.main()) {
                reservationLiveData.value = reservationResult.data
            }
        }
    }

    fun loadDevices(bmxTenant: BmxTenant) {
        launchDataLoad(false) {
            // Each emission either posts the first element of the result or rethrows its failure
            // inside launchDataLoad.
            graphQLRepository.fetchCardItems(listOf(bmxTenant.id), FetchPolicy.CacheFirst).collect {
                it.getOrNull()?.also {
                    devicesLiveData.postValue(it.first)
                }?.also {
                    // Ends handling of this emission only; collection goes on with later
                    // emissions.
                    return@collect
                }
                it.exceptionOrNull()?.also { throw it }
            }
        }
    }

    fun loadTenants() {
        launchDataLoad(false) {
            // With CacheAndNetwork, the cache and the network can each emit, so the selection
            // below may run more than once.
            graphQLRepository.fetchTenants(policy = FetchPolicy.CacheAndNetwork).collect { result ->
                result.getOrNull()?.also { tenants ->
                    tenants.filter { it.isActive }.also { list ->
                        tenantsMutableLiveData.postValue(list)
                        // A saved id that is no longer among the active tenants falls back to the
                        // first one. An empty list leaves selectedTenant null and skips role
                        // loading.
                        selectedTenant = if (savedTenantId.isNotEmpty()) {
                            val selectedTenantFromList = list.find { it.id == savedTenantId }
                            selectedTenantFromList ?: list.firstOrNull()
                        } else {
                            list.firstOrNull()
                        }
                        selectedTenant?.also { tenant ->
                            tenant.building?.let { loadRoles(it) }
                            // Also published through TenantHolder; this is skipped when no tenant
                            // was selected.
                            TenantHolder.setTenant(tenant)
                        }
                    }
                }?.also {
                    return@collect
                }
                result.exceptionOrNull()?.also { throw it }
            }
        }
    }

    /**
     * Sets the map entry before emitting the building id, so the camera flow sees the capability
     * when the id arrives. The result of fetchUserRoles is not used here.
     */
    private fun loadRoles(building: BmxBuilding) {
        viewModelScope.launch {
            cameraManagementByBuilding[building.guid] =
                building.hasCapability(BmxBuildingCapability.CameraManagementEnabled)
            buildingIdFlow.value = building.guid

            userRepository.fetchUserRoles()
        }
    }

    fun refresh() {
        // Increments the counter so combine emits again, even when the building id has not
        // changed.
        refreshCountFlow.value = refreshCountFlow.value + 1
    }

    fun requestBmxUserGql(fetchPolicy: FetchPolicy) {
        launchDataLoad(false) {
            AppLogger.getCallLogger().logInfo(tag, "requestBmxUserGql()")
            val result = userRepository.getCurrentUser(fetchPolicy)
            result.getOrNull()?.also {
                AppLogger.getCoreLogFacade().logInfo(tag, "Current user fetched successfully")
                // Runs before the user is posted, so the smart-lock sync starts before any
                // observer sees the user.
                checkSollaviaSmartLock(it)
                currentUserLiveData.postValue(it)
            }
            result.exceptionOrNull()?.also {
                AppLogger.getCoreLogFacade().logWarningMessage(
                    tag,
                    "Failed to fetch current user: ${it.message}"
                )
                // Failures are logged and then rethrown wrapped, leaving their handling to
                // launchDataLoad.
                throw wrapError(it)
            }
            result
        }
    }

    private fun checkSollaviaSmartLock(user: BmxUser) {
        val permissionChecker =
            PermissionChecker()
        // Requires every BLE permission and a flag that is exactly true; a null flag counts as
        // false.
        if (permissionChecker.hasAllPermissions(
                ElnoRelApplication.getInstance().applicationContext, permissionChecker.blePermissions
            ) && user.hasSollaviaSmartLock == true
        ) {
            AppLogger.getCoreLogFacade().logInfo(tag, "currentUser hasSollaviaSmartLock true")
            sollaviaProvider.syncSmartLock()
        }
    }

    /**
     * Any Throwable from goToAddPhone is only logged, and then no intent is posted.
     */
    fun requestMfaSetup() = viewModelScope.launch {
        try {
            val intent = mfaSetupManager.goToAddPhone()
            mfaIntentLiveData.postValue(SingleUseValue(intent))
        } catch (exception: Throwable) {
            AppLogger.getCallLogger()
                .logErrorMessage(tag, "Can't start MFA setup! ${exception.message}")
        }
    }

    fun clearReservation() = reservationLiveData.postValue(null)

    fun setSavedTenantId(savedTenantId: String) {
        // Only takes effect on the next loadTenants; it does not change the current selection.
        this.savedTenantId = savedTenantId
    }

    fun selectUnit(selectedUnitId: String) {
        // Matches by unit id, not tenant id, and stores the tenant id so that a later loadTenants
        // keeps this choice.
        tenantsLiveData.value?.firstOrNull { it.unit?.id == selectedUnitId }?.let { tenant ->
            selectedTenant = tenant
            savedTenantId = tenant.id
            selectedTenant?.building?.let { loadRoles(it) }
            TenantHolder.setTenant(tenant)
        } ?: run {
            AppLogger.getCoreLogFacade().logWarningMessage(tag, "No matching tenant found")
        }
    }

    fun clearSelection() {
        selectedTenant = null
        // An empty building id makes the camera flag false without calling the repository.
        buildingIdFlow.value = ""
        savedTenantId = ""
    }
}
