/*
 * Holds the state of the virtual-key screen: the chosen key type, its start and end calendars, and
 * the devices a key can cover. setKeyType picks the type and resets the calendars. getAccessPoints
 * feeds results through AccessPointsCollector into setDevices, which runs filterDevices to publish
 * the allowed subset on keys. setKeyType does not refilter by itself. Time zone, day limit and
 * hard-copy flag come from TenantHolder's current tenant, which loadTenants sets.
 */
package com.elnorel.elnorel.feature.legacy.keys.generatekey.viewmodel

import android.accounts.NetworkErrorException
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import account.terms.CallService
import analytics.events.copy
import app.support.TenantHolder
import com.apollographql.apollo3.cache.normalized.FetchPolicy
import com.elnorel.elnorel.core.legacy.LegacyBaseViewModel
import com.elnorel.elnorel.feature.legacy.keys.generatekey.VirtualKeyType
import com.elnorel.elnorel.model.domain.BmxBuildingCapability
import com.elnorel.elnorel.model.domain.BmxDevice
import com.elnorel.elnorel.model.domain.BmxRemoteLock
import com.elnorel.elnorel.model.domain.BmxSmartLock
import com.elnorel.elnorel.model.domain.BmxTenant
import com.elnorel.elnorel.utils.toBmxError
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import logging3.AppLogger
import java.util.Calendar
import java.util.TimeZone

class VirtualKeysViewModel(
    private val graphQLRepository: CallService
) : LegacyBaseViewModel() {
    override val tag: String = VirtualKeysViewModel::class.java.simpleName

    companion object

    /**
     * With replay 0 and no buffer, ids reach only collectors subscribed at emission time. It is
     * internal so AccessPointsCollector can emit, and screens read it through errors.
     */
    internal val errorFlow = MutableSharedFlow<Int>(0)
    val errors: SharedFlow<Int> = errorFlow

    private var selectedTenant: BmxTenant? = null
    private var selectedKeyType: VirtualKeyType? = null

    /**
     * Both calendars take the tenant zone once at construction, except that setCustomDuration
     * rebuilds startCalendar. nowCalendar instead reads the zone on every access.
     */
    var startCalendar: Calendar = Calendar.getInstance(tenantTimeZone)
        private set
    val endCalendar: Calendar = Calendar.getInstance(tenantTimeZone)
    /**
     * Read once when the view model is created, and 365 days when no tenant or building is
     * current.
     */
    val maxDays: Int = TenantHolder.getCurrentTenant()?.building?.virtualPassDayLimit ?: 365

    private val devicesData = MutableLiveData<List<BmxDevice>>()
    private val keysData = MutableLiveData<Map<String, List<BmxDevice>>>()
    val devices: LiveData<List<BmxDevice>>
        get() = devicesData
    val keys: LiveData<Map<String, List<BmxDevice>>>
        get() = keysData

    val tenantTimeZone: TimeZone
        get() = TenantHolder.getCurrentTenant()?.timeZone2 ?: TimeZone.getDefault()

    val nowCalendar: Calendar
        get() = Calendar.getInstance(tenantTimeZone)

    /**
     * Adds maxDays calendar days to the start time, so a start on day 0 at 09:00 with maxDays 30
     * gives day 30 at 09:00.
     */
    val maxEndDate: Calendar
        get() = startCalendar.copy().apply { add(Calendar.DATE, maxDays) }

    val deviceCount: Int
        get() = devicesData.value?.size ?: 0

    /**
     * Keeps the start's date but sets it to 09:00:00, and sets the end to 17:00:00 on the day
     * maxDays after now.
     */
    private fun setBusinessHours() {
        startCalendar.set(Calendar.HOUR_OF_DAY, 9)
        startCalendar.set(Calendar.MINUTE, 0)
        startCalendar.set(Calendar.SECOND, 0)
        endCalendar.timeInMillis = nowCalendar.timeInMillis
        endCalendar.add(Calendar.DATE, maxDays)
        endCalendar.set(Calendar.HOUR_OF_DAY, 17)
        endCalendar.set(Calendar.MINUTE, 0)
        endCalendar.set(Calendar.SECOND, 0)
    }

    /**
     * With CacheAndNetwork the collector may receive a cached result and then a network one, and
     * each can reset the current tenant.
     */
    fun loadTenants(lastUsedTenantId: String) {
        launchDataLoad {
            graphQLRepository
                .fetchAllTenants(FetchPolicy.CacheAndNetwork)
                .collect(TenantsCollector(lastUsedTenantId))
        }
    }

    /**
     * Sets LiveData.value directly, so it must be called on the main thread, as it is from the
     * viewModelScope coroutine in getAccessPoints.
     */
    fun setDevices(listBmxDevices: List<BmxDevice>) {
        devicesData.value = listBmxDevices
        filterDevices()
    }

    fun setTenant(tenant: BmxTenant) {
        selectedTenant = tenant
    }

    /**
     * Sets the [selectedKeyType] with a [VirtualKeyType] and
     * configures accordingly the [startCalendar] and [endCalendar]
     *
     * @param virtualKeyType Specifies the type of key
     */
    fun setKeyType(virtualKeyType: VirtualKeyType) {
        selectedKeyType = virtualKeyType
        when (virtualKeyType) {
            // ONE_TIME keeps both calendars from the previous setup.
            VirtualKeyType.CUSTOM_DURATION -> setCustomDuration()
            VirtualKeyType.BUSINESS_HOURS -> setBusinessHours()
            VirtualKeyType.RECURRING_ACCESS -> setRecurringAccess()
            VirtualKeyType.FULL_DAY -> setFullDay()
            VirtualKeyType.ONE_TIME -> Unit
        }
    }

    /**
     * Gives the same 09:00 to 17:00 window over maxDays as setBusinessHours.
     */
    private fun setRecurringAccess() {
        startCalendar.set(Calendar.HOUR_OF_DAY, 9)
        startCalendar.set(Calendar.MINUTE, 0)
        startCalendar.set(Calendar.SECOND, 0)
        endCalendar.timeInMillis = nowCalendar.timeInMillis
        endCalendar.add(Calendar.DATE, maxDays)
        endCalendar.set(Calendar.HOUR_OF_DAY, 17)
        endCalendar.set(Calendar.MINUTE, 0)
        endCalendar.set(Calendar.SECOND, 0)
    }

    private fun setCustomDuration() {
        // Replaces the start object, so references taken earlier stop tracking it. Seconds are
        // zeroed on both calendars, so a call at 14:37:22 gives a window from 14:37:00 to
        // 15:37:00.
        startCalendar = Calendar.getInstance(tenantTimeZone)
        endCalendar.timeInMillis = nowCalendar.timeInMillis
        endCalendar.add(Calendar.HOUR_OF_DAY, 1)
        endCalendar.set(Calendar.SECOND, 0)
        startCalendar.set(Calendar.SECOND, 0)
    }

    private fun setFullDay() {
        // Ends today at 23:59:59 in the tenant zone and leaves startCalendar untouched.
        endCalendar.timeInMillis = nowCalendar.timeInMillis
        endCalendar.set(Calendar.HOUR_OF_DAY, 23)
        endCalendar.set(Calendar.MINUTE, 59)
        endCalendar.set(Calendar.SECOND, 59)
    }

    /**
     * Fetches access points according to a given list of IDs
     * @param ids list of IDs
     */
    fun getAccessPoints(ids: List<String>) {
        // Only NetworkErrorException is caught here, while failures carried inside the Result
        // reach AccessPointsCollector's error branch.
        viewModelScope.launch {
            try {
                graphQLRepository
                    .fetchCardItems(ids, FetchPolicy.CacheFirst)
                    .collect(AccessPointsCollector(this@VirtualKeysViewModel))
            } catch (e: NetworkErrorException) {
                AppLogger.getCoreLogger().logErrorMessage(tag, "${e.cause}")
                errorFlow.emit(e.toBmxError().messageResId)
            }
        }
    }

    /**
     * Filters the devices out depending on which key type is selected.
     * Types of keys:
     *
     * Custom Duration     -> All devices
     * Business Hours      -> All but remote locks and smart locks
     * Recurring Access    -> All but remote locks
     * Full Day            -> All but remote locks and smart locks
     */
    fun filterDevices(): List<BmxDevice>? {
        // A null key type becomes the map key "null".
        val key = selectedKeyType.toString()

        // This branch may return null before any devices are set, whereas the filtering branch
        // always returns a non-null list.
        if (selectedKeyType == VirtualKeyType.CUSTOM_DURATION) {
            keysData.value = mapOf(Pair(key, devices.value ?: emptyList()))
            return devices.value
        }
        // The else branch also covers ONE_TIME and a null key type, and both of them drop only
        // remote locks.
        val result = devices.value?.filter {
            when (selectedKeyType) {
                VirtualKeyType.BUSINESS_HOURS,
                VirtualKeyType.FULL_DAY ->
                    it !is BmxRemoteLock && it !is BmxSmartLock
                else ->
                    it !is BmxRemoteLock
            }
        } ?: emptyList()
        keysData.value = mapOf(Pair(key, result))
        return result
    }

    /**
     * False when no tenant or building is current.
     */
    val isHardCopyOnlyEnabled: Boolean
        get() {
            return TenantHolder.getCurrentTenant()?.building
                ?.hasCapability(BmxBuildingCapability.HardCopyOnlyVirtualKeysEnabled)
                ?: false
        }
}
