/*
 * ViewModel that loads tenants, the access points of one tenant, the current user's MFA status and
 * a single reservation, and exposes each as LiveData; it also emits intents for MFA setup or
 * method change. Each load runs inside BaseViewModel's launchWithErrorHandling. The repository
 * flows are collected, and each successful result replaces the value in its LiveData. A failed
 * result is rethrown inside that block. Reservations are reached only through openExternalLink,
 * and the factory at the end builds the instance with the same five dependencies.
 */
package com.elnorel.elnorel.legacy.activities

import android.content.Intent
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.apollographql.apollo3.cache.normalized.FetchPolicy
import com.elnorel.elnorel.application.ElnoRelApplication
import com.elnorel.elnorel.data.repositories.access_devices.AccessDevicesRepository
import com.elnorel.elnorel.data.repositories.amenity_reservations.ReservationRepositoryImpl
import com.elnorel.elnorel.data.repository.UserRepository
import com.elnorel.elnorel.domain.dto.ExternalLink
import com.elnorel.elnorel.domain.model.BmxAccessPoint
import com.elnorel.elnorel.domain.model.BmxReservation
import com.elnorel.elnorel.domain.model.BmxTenant
import com.elnorel.elnorel.domain.model.JsonApiError
import com.elnorel.elnorel.sys.base.BaseViewModel
import com.elnorel.elnorel.ui.auth.mfa.MfaIntentProvider
import com.elnorel.elnorel.utils.Event
import com.elnorel.elnorel.utils.PermissionChecker
import coroutines.CoroutineDispatchers
import api.ApiResult
import account.MfaStatus
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.flowOn

/**
 * Dependencies arrive through the constructor, normally passed in by ViewModelFactory below.
 */
class TabViewModel(
    private val dispatchers: CoroutineDispatchers,
    private val accessDeviceRepository: AccessDevicesRepository,
    private val userRepository: UserRepository,
    private val reservationRepository: ReservationRepositoryImpl,
    private val mfaSetupManager: MfaIntentProvider,
) : BaseViewModel() {

    private val tag = TabViewModel::class.java.simpleName

    /**
     * Holds the latest MfaStatus from requestCurrentUserGql and stays null until the first
     * successful result arrives.
     */
    private val currentUser = MutableLiveData<MfaStatus?>()

    /**
     * Private mutable holders whose read-only views are getAccessPoints() and tenants.
     */
    private val accessPoints = MutableLiveData<List<BmxAccessPoint>>()
    private val mutableTenants = MutableLiveData<List<BmxTenant>>()

    val tenants: LiveData<List<BmxTenant>> = mutableTenants
    private val reservation = MutableLiveData<BmxReservation?>()

    /**
     * Each MFA intent is posted here wrapped in Event, and observers read it through intentEvents.
     */
    private val mutableIntentEvents = MutableLiveData<Event<Intent>>()

    val intentEvents: LiveData<Event<Intent>> = mutableIntentEvents

    fun loadDevices(tenant: BmxTenant) {
        launchWithErrorHandling {
            // Wraps the single tenant id in a list for the repository, and each emitted result
            // replaces the whole access point list.
            accessDeviceRepository.getAccessPoints(listOf(tenant.id)).collect { apiResult ->
                apiResult.getOrNull()?.let {
                    accessPoints.postValue(it)
                } ?: apiResult.exceptionOrNull()?.let { throw it }
            }
        }
    }

    fun getAccessPoints(): LiveData<List<BmxAccessPoint>> {
        return accessPoints
    }

    fun loadTenants() {
        launchWithErrorHandling {
            // With CacheAndNetwork, Apollo can emit a cached result and then a network result, so
            // tenants may be posted twice for one call.
            accessDeviceRepository.getTenants(FetchPolicy.CacheAndNetwork)
                .collect { apiResult ->
                    apiResult.getOrNull()?.let { mutableTenants.postValue(it) }
                        ?: apiResult.exceptionOrNull()?.let { throw it }
                }
        }
    }

    // Loads the linked reservation only when both link values are present
    fun openExternalLink(externalLink: ExternalLink) {
        // The title is passed as the reservation id and the URL as the tenant id. For example,
        // title "r1" with an empty URL loads nothing and leaves the current reservation unchanged.
        externalLink.getTitle().takeIf { !it.isNullOrEmpty() }?.let { title ->
            externalLink.getUrl().takeIf { !it.isNullOrEmpty() }?.let { link ->
                getReservation(title, link)
            }
        }
    }

    private fun getReservation(reservationId: String, tenantId: String) {
        launchWithErrorHandling {
            // A single suspend call returns one ApiResult rather than a flow, and the
            // "amenity_space" argument is fixed for every lookup.
            val apiResult: ApiResult<BmxReservation, JsonApiError> =
                reservationRepository.getSingleReservation(
                    reservationId,
                    tenantId,
                    "amenity_space"
                )
            // Assigning .value must happen on the main thread, so the write switches to the main
            // dispatcher. When apiResult.data is null, the held reservation is cleared.
            withContext(dispatchers.main()) {
                reservation.value = apiResult.data
            }
        }
    }

    /**
     * postValue lets this be called from any thread, and the null reaches observers
     * asynchronously.
     */
    fun clearReservation() {
        reservation.postValue(null)
    }

    fun getReservation(): LiveData<BmxReservation?> {
        return reservation
    }

    fun requestCurrentUserGql(fetchPolicy: FetchPolicy) {
        launchWithErrorHandling {
            // flowOn moves only the upstream fetch to the IO dispatcher, while collect and the
            // postValue calls run in the launching coroutine.
            userRepository.getCurrentUser(fetchPolicy)
                .flowOn(dispatchers.io())
                .collect { result ->
                    result.getOrNull()?.let {
                        checkSollaviaLock(it)
                        currentUser.postValue(it)
                    } ?: result.exceptionOrNull()?.let { throw it }
                }
        }
    }

    fun getCurrentUser(): LiveData<MfaStatus?> {
        return currentUser
    }

    /**
     * Only logs. It needs the required permissions granted and hasSollaviaSmartLock exactly true,
     * so null counts as false.
     */
    private fun checkSollaviaLock(user: MfaStatus) {
        val permissionChecker = PermissionChecker()
        val context = ElnoRelApplication.getInstance().applicationContext
        val hasPermission =
            permissionChecker.hasPermissions(context, permissionChecker.requiredPermissions())
        if (hasPermission) {
            if (user.hasSollaviaSmartLock == true) {
                Log.i(tag, "currentUser hasSollaviaSmartLock true")
            }
        }
    }

    /**
     * Returns the launched Job. Any Throwable from the provider is logged and swallowed, so no
     * event is posted on failure.
     */
    fun requestMfaSetup() = viewModelScope.launch {
        try {
            mfaSetupManager.getMfaSetupIntent().also { intent ->
                mutableIntentEvents.postValue(Event(intent))
            }
        } catch (e: Throwable) {
            Log.e(tag, "Can't start MFA setup! ${e.message}")
        }
    }

    /**
     * Same pattern as requestMfaSetup, using the change-method intent and its own log message.
     */
    fun requestChangeMfaMethod() = viewModelScope.launch {
        try {
            mfaSetupManager.getChangeMfaMethodIntent().also { intent ->
                mutableIntentEvents.postValue(Event(intent))
            }
        } catch (e: Throwable) {
            Log.e(tag, "Can't start changing MFA method! ${e.message}")
        }
    }

    override fun getLogTag(): String = tag

    class ViewModelFactory(
        private val dispatchers: CoroutineDispatchers,
        private val accessDeviceRepository: AccessDevicesRepository,
        private val userRepository: UserRepository,
        private val reservationRepository: ReservationRepositoryImpl,
        private val mfaSetupManager: MfaIntentProvider,
    ) :
        ViewModelProvider.Factory {
        /**
         * Ignores modelClass and always constructs a TabViewModel, so the cast is only meaningful
         * when TabViewModel is requested.
         */
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel?> create(modelClass: Class<T>): T =
            TabViewModel(
                dispatchers,
                accessDeviceRepository,
                userRepository,
                reservationRepository,
                mfaSetupManager,
            ) as T
    }

}
