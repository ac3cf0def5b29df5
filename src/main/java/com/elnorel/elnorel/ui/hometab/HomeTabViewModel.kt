/*
 * Drives the home tab for one selected tenant: setTenant records the tenant and starts a
 * cache-first load of its access points, remote locks and smart locks, and refreshAccessPoints
 * repeats that load from the network. Each load derives elevator entries from the access points
 * and publishes all four lists together on a replaying shared flow, while tenantLoading and
 * loading report progress. The door, unlock and elevator actions each collect repository results
 * and post Unlocked or Error into accessState, echoing the caller's integer so the observer can
 * tell which action finished. Elevator key problems are also sent as text on errorMessages.
 */
package com.elnorel.elnorel.ui.hometab

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.apollographql.apollo3.cache.normalized.FetchPolicy
import com.elnorel.elnorel.model.dto.MobileAppIntegrations
import com.elnorel.elnorel.api.User
import com.elnorel.elnorel.data.repositories.access_devices.AccessDevicesRepository
import com.elnorel.elnorel.domain.dto.Quadruple
import com.elnorel.elnorel.domain.model.BmxAccessPoint
import com.elnorel.elnorel.domain.model.BmxDevice
import com.elnorel.elnorel.domain.model.BmxElevator
import com.elnorel.elnorel.domain.model.BmxRemoteLock
import com.elnorel.elnorel.domain.model.BmxSmartLock
import com.elnorel.elnorel.domain.model.BmxTenant
import com.elnorel.elnorel.legacy.integration.salto.data.ElsaNixAccountService
import com.elnorel.elnorel.sys.base.BaseViewModel
import com.elnorel.elnorel.utils.Logger2
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.onEach

@StabilityInferred(parameters = 0)
class HomeTabViewModel(
    private val graphQLRepository: AccessDevicesRepository
) : BaseViewModel() {
    private val TAG = HomeTabViewModel::class.java.simpleName

    private var tenant: BmxTenant? = null
    private var tenantId: String? = null

    val tenantLoading = MutableLiveData<Boolean>()

    val enabled = MutableLiveData<Boolean>()

    private val uiEventSource = MutableLiveData<UnlockAction>()
    val uiEvents: LiveData<UnlockAction> = uiEventSource

    private val loading = MutableLiveData<Boolean>()
    override fun getLogTag() = TAG

    /**
     * True only when the selected unit's building lists the SALTO_KS integration and a newly built
     * ElsaNixAccountService reports enabled; a null anywhere in the unit, building or integration
     * chain makes the comparison with true yield false.
     */
    fun isElsaNixEnabled(): Boolean {
        return User.selectedUnit?.building?.enabledIntegrations?.contains(MobileAppIntegrations.SALTO_KS) == true &&
                ElsaNixAccountService().isEnabled()
    }

    fun postUiEvent(uiEvent: UnlockAction) {
        uiEventSource.postValue(uiEvent)
    }

    companion object

    fun getLoading(): LiveData<Boolean> {
        return loading
    }

    /**
     * Sends the access point's own tenantId rather than the stored one, so this call does not
     * depend on setTenant having run.
     */
    fun openDoor(accessState: Int, accessPoint: BmxAccessPoint) {
        launch {
            graphQLRepository.openDoor(accessPoint.id, accessPoint.tenantId).collect {result ->
                result.getOrNull()?.let {
                    this@HomeTabViewModel.accessState.value = AccessState.Unlocked(accessState)
                    Logger2.info(getLogTag(), "Success Open Door for tenantId: $tenantId  accessPoint: ${accessPoint.id}")

                }?: run {
                    result.exceptionOrNull()?.let {
                        // message.toString() gives the text "null" when the exception carries no
                        // message; the exception is rethrown after the Error state is posted.
                        this@HomeTabViewModel.accessState.value = AccessState.Error(accessState, it.message.toString())
                        throw it
                    }
                }
            }
        }
    }

    fun hasTenant(): Boolean {
        return tenant != null
    }

    /**
     * A replay of 1 lets a collector that subscribes after a load still receive the latest four
     * lists.
     */
    private val accessPointsMutable = MutableSharedFlow<Quadruple<List<BmxAccessPoint>?, List<BmxRemoteLock?>?, List<BmxElevator>, List<BmxSmartLock?>?>>(replay = 1)
    val accessPoints: SharedFlow<Quadruple<List<BmxAccessPoint>?, List<BmxRemoteLock?>?, List<BmxElevator>, List<BmxSmartLock?>?>> = accessPointsMutable.asSharedFlow()
    private val refreshFlow = MutableSharedFlow<Quadruple<List<BmxAccessPoint>?, List<BmxRemoteLock?>?, List<BmxElevator>, List<BmxSmartLock?>?>>(replay = 1)
    private val refreshSharedFlow: SharedFlow<Quadruple<List<BmxAccessPoint>?, List<BmxRemoteLock?>?, List<BmxElevator>, List<BmxSmartLock?>?>> = refreshFlow.asSharedFlow()
    /**
     * Has no replay or buffer, so a message emitted while nothing is collecting is dropped.
     */
    private val errorMessagesMutable = MutableSharedFlow<String>()
    val errorMessages: SharedFlow<String> = errorMessagesMutable

    fun setEnabled(isEnabled: Boolean) {
        enabled.value = isEnabled
    }

    fun setTenant(tenant: BmxTenant) {
        this.tenant = tenant
        tenant?.let {
            tenantId = tenant.id
            tenantLoading.value = true

            loadAccessPoints(tenant, FetchPolicy.CacheFirst)
        }
    }

    /**
     * A null fetchPolicy falls back to CacheFirst; setTenant passes CacheFirst and
     * refreshAccessPoints passes NetworkOnly, which skips the Apollo cache.
     */
    private fun loadAccessPoints(tenant: BmxTenant, fetchPolicy: FetchPolicy?) {
        launch {
            try {
                val policy = fetchPolicy ?: FetchPolicy.CacheFirst
                graphQLRepository.getAccessPoints(listOf(tenant.id), policy).onEach {
                    // A failed result emits nothing here; the collect below then rethrows its
                    // exception, which still runs the finally block.
                    val (accessPoints, remoteLocks, ralvaTia) = it.getOrNull() ?: return@onEach
                    val elevators = arrayListOf<BmxElevator>()
                    accessPoints?.let {
                        // Example: three access points of which only one is both elevator-enabled
                        // and an elevator call give a one-entry elevators list, placed third in
                        // the emitted Quadruple ahead of ralvaTia.
                        val filteredElevators = toElevators(it)
                        elevators.addAll(filteredElevators)
                    }
                    // Drops results for a tenant that is no longer selected, for instance when
                    // setTenant switched tenants while an earlier load was still collecting.
                    if (tenantId != tenant.id) return@onEach
                    accessPointsMutable.emit(Quadruple(accessPoints, remoteLocks, elevators, ralvaTia))
                }.collect { result ->
                    val exception = result.exceptionOrNull()
                    exception?.let {
                        throw it
                    }

                }
            } finally {
                // Runs on completion, failure or cancellation, so both flags are cleared whichever
                // of setTenant or refreshAccessPoints raised one.
                tenantLoading.value = false
                loading.value = false
            }
        }
    }

    private fun toElevators(accessPoints: List<BmxDevice>): List<BmxElevator> {
        val res = arrayListOf<BmxElevator>()
        for (device in accessPoints) {
            device as BmxAccessPoint
            // Only devices passing both checks become elevators, in the same order as the input
            // list.
            if (device.isElevatorEnabled() && device.isElevatorCall()) {
                res.add(BmxElevator.fromAccessPoint(device))
            }
        }
        return res
    }

    fun refreshAccessPoints() {
        // Without a stored tenant nothing is loaded and loading is left unchanged.
        tenant?.let {
            loading.value = true
            loadAccessPoints(tenant = it, FetchPolicy.NetworkOnly)
        }
    }

    private val accessState = MutableLiveData<AccessState>()
    val accessStateLiveData: LiveData<AccessState> = accessState
    fun unlock(accessState: Int, device: BmxDevice) {
        launch {
            // tenantId!! requires setTenant to have been called first; otherwise a
            // NullPointerException is thrown inside the launched block.
            graphQLRepository.unlock(device.id, tenantId!!).collect { result ->
                result.getOrNull()?.let {
                    this@HomeTabViewModel.accessState.value = AccessState.Unlocked(accessState)
                    Logger2.info(getLogTag(), "Success Open Door for tenantId: $tenantId  device: ${device.id}")
                }?: run {
                    result.exceptionOrNull()?.let {
                        this@HomeTabViewModel.accessState.value = AccessState.Error(accessState, it.message.toString())
                        throw it
                    }
                }
            }
        }
    }

    fun callElevator(accessState: Int, elevator: BmxElevator) {
        launch {
            // Unlike unlock, a missing tenant here ends the call silently without touching
            // accessState.
            val id = tenantId ?: return@launch
            val elevatorKey = elevator.accessPointId
            // An empty accessPointId is logged, reported on errorMessages and never sent to the
            // repository.
            if (elevatorKey.isEmpty()) {
                Logger2.error(getLogTag(), "Elevator id is not of the expected format.")
                errorMessagesMutable.emit("Elevator id is not of the expected format.")
                return@launch
            }

            graphQLRepository.callElevator(elevator.accessPointId, id).collect { result ->
                result.getOrNull()?.let {
                    // Uses the same Unlocked and Error handling as openDoor and unlock, keyed by
                    // the caller's accessState value.
                    this@HomeTabViewModel.accessState.value = AccessState.Unlocked(accessState)
                    Logger2.info(getLogTag(), "Successfully called elevator for tenantId: $id, device: ${elevator.id}, accessPointId: $elevatorKey")
                }?: run {
                    result.exceptionOrNull()?.let {
                        this@HomeTabViewModel.accessState.value = AccessState.Error(accessState, it.message.toString())
                        throw it
                    }
                }
            }

        }
    }

}
