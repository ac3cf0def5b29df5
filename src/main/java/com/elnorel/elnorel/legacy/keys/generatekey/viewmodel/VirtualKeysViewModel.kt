/*
 * Holds the device list and validity window used when creating a virtual key. loadAccessPoints
 * collects access points from the repository and keeps those with the VirtualKeys capability in
 * devices. Failures go out through errors as message resource ids. setVirtualKeyType stores the
 * key type, rewrites the start and end calendars from baseCalendar in the panel time zone, then
 * calls updateDevices to publish devicesByType. The calendars are shared mutable fields, so each
 * later key type only overwrites the fields its own apply method sets.
 */
package com.elnorel.elnorel.legacy.keys.generatekey.viewmodel

import android.accounts.NetworkErrorException
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.elnorel.elnorel.api.User
import com.elnorel.elnorel.data.repositories.access_devices.AccessDevicesRepository
import com.elnorel.elnorel.domain.model.BmxAccessPointCapability
import com.elnorel.elnorel.domain.model.BmxDevice
import com.elnorel.elnorel.domain.model.BmxError
import com.elnorel.elnorel.domain.model.BmxRemoteLock
import com.elnorel.elnorel.domain.model.ErrorMapper
import com.elnorel.elnorel.legacy.keys.generatekey.VirtualKeyType
import com.elnorel.elnorel.utils.Logger2
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import java.util.Calendar
import java.util.Calendar.DAY_OF_YEAR
import java.util.Calendar.HOUR_OF_DAY
import java.util.Calendar.MINUTE
import java.util.Calendar.SECOND
import java.util.Calendar.YEAR
import java.util.GregorianCalendar
import java.util.TimeZone

class VirtualKeysViewModel(private val graphQLRepository: AccessDevicesRepository) : ViewModel() {

    companion object

    class ViewModelFactory(private val graphQLRepository: AccessDevicesRepository) : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // The cast is unchecked, so this factory returns a VirtualKeysViewModel whatever
            // modelClass is requested.
            return VirtualKeysViewModel(graphQLRepository) as T
        }
    }

    /**
     * With no replay, an error emitted while nothing collects errors is dropped rather than kept
     * for a later collector.
     */
    private val errorFlow = MutableSharedFlow<Int>()
    val errors: SharedFlow<Int> = errorFlow

    private var virtualKeyType: VirtualKeyType? = null

    /**
     * Read once at construction. When no unit is selected, the device's default time zone is used.
     */
    val panelTimeZone = User.selectedUnit?.timeZone ?: TimeZone.getDefault()
    val baseCalendar: Calendar = Calendar.getInstance(panelTimeZone)
    var startCalendar: Calendar = Calendar.getInstance(panelTimeZone)
    val endCalendar: Calendar = Calendar.getInstance(panelTimeZone)

    private val _devices = MutableLiveData<List<BmxDevice>>()
    private val _devicesByType = MutableLiveData<Map<String, List<BmxDevice>>>()

    val devices: LiveData<List<BmxDevice>> get() = _devices
    val devicesByType: LiveData<Map<String, List<BmxDevice>>> get() = _devicesByType

    val devicesCount: Int get() = _devices.value?.size ?: 0

    private fun applyBusinessHours() {
        startCalendar.set(HOUR_OF_DAY, 9)
        startCalendar.set(MINUTE, 0)
        startCalendar.set(SECOND, 0)

        // The end is the base date plus one year minus one day, at 17:00:00. For example, a base
        // of 10 March 2024 gives 9 March 2025 17:00:00. The start keeps its date and only gets
        // 09:00:00.
        endCalendar.timeInMillis = baseCalendar.timeInMillis
        endCalendar.add(YEAR, 1)
        endCalendar.add(DAY_OF_YEAR, -1)
        endCalendar.set(HOUR_OF_DAY, 17)
        endCalendar.set(MINUTE, 0)
        endCalendar.set(SECOND, 0)

    }

    private fun applyCustomDuration() {
        // The start is replaced by a new calendar at the current time, which is why startCalendar
        // is a var. For example, at 10:23:45 the start becomes 10:23:00 and the end becomes the
        // base plus one hour, 11:23:00.
        startCalendar = GregorianCalendar.getInstance(panelTimeZone)
        endCalendar.timeInMillis = baseCalendar.timeInMillis
        endCalendar.add(HOUR_OF_DAY, 1)
        endCalendar.set(SECOND, 0)
        startCalendar.set(SECOND, 0)
    }

    private fun applyFullDay() {
        // Only the end moves, to 23:59:59 on the base date. The start keeps whatever the previous
        // key type left.
        endCalendar.timeInMillis = baseCalendar.timeInMillis
        endCalendar.set(HOUR_OF_DAY, 23)
        endCalendar.set(MINUTE, 59)
        endCalendar.set(SECOND, 59)
    }

    private fun applyRecurringAccess() {
        startCalendar.set(HOUR_OF_DAY, 9)
        startCalendar.set(MINUTE, 0)
        startCalendar.set(SECOND, 0)

        endCalendar.timeInMillis = baseCalendar.timeInMillis
        endCalendar.add(YEAR, 1)
        endCalendar.add(DAY_OF_YEAR, -1)
        endCalendar.set(HOUR_OF_DAY, 17)
        endCalendar.set(MINUTE, 0)
        endCalendar.set(SECOND, 0)
    }

    fun loadAccessPoints(ids: List<String>) {
        viewModelScope.launch {
            try {
                graphQLRepository.getAccessPoints(ids).collect { result ->
                    // Keep only devices that support virtual keys
                    result.getOrNull()?.also { (linkedAccessPoints, linkedRemoteLocks, linkedRalvaTia) ->
                        val accessPoints = mutableListOf<BmxDevice>()
                        // A null list counts as empty. Devices are appended as access points, then
                        // remote locks, then the third list.
                        accessPoints.addAll(linkedAccessPoints?.filter { it.hasCapability(BmxAccessPointCapability.VirtualKeys) } ?: listOf())
                        accessPoints.addAll(linkedRemoteLocks?.filter { it.hasCapability(BmxAccessPointCapability.VirtualKeys) } ?: listOf())
                        accessPoints.addAll(linkedRalvaTia?.filter { it.hasCapability(BmxAccessPointCapability.VirtualKeys) } ?: listOf())
                        // This replaces devices but does not refresh devicesByType, which changes
                        // only when updateDevices runs.
                        setDevices(accessPoints)
                    } ?: result.exceptionOrNull()?.also { error ->
                        errorFlow.emit((error as BmxError).messageRes)
                    }
                }
            } catch (e: NetworkErrorException) {
                Logger2.d("VirtualKeysViewModel", "${e.cause}")
                // The catch takes only NetworkErrorException, which ErrorMapper turns into a
                // message resource.
                errorFlow.emit(ErrorMapper.map(e).messageRes)
            }
        }
    }

    // Remote locks are only offered for custom-duration keys
    fun updateDevices(): List<BmxDevice>? {
        // If no type has been set yet, the map key is the string "null" and remote locks are
        // filtered out. Only the CUSTOM_DURATION branch can return null, when devices has no
        // value.
        when (virtualKeyType == VirtualKeyType.CUSTOM_DURATION) {
            true -> {
                _devicesByType.value = mapOf("$virtualKeyType" to (_devices.value ?: listOf()))
                return _devices.value
            }
            false -> {
                val devices = _devices.value?.filter { it !is BmxRemoteLock } ?: listOf()
                _devicesByType.value = mapOf("$virtualKeyType" to devices)
                return devices
            }
        }
    }

    fun setDevices(listBmxDevices: List<BmxDevice>) {
        _devices.value = listBmxDevices
    }

    fun setVirtualKeyType(virtualKeyType: VirtualKeyType) {
        this.virtualKeyType = virtualKeyType
        when (virtualKeyType) {
            VirtualKeyType.CUSTOM_DURATION -> applyCustomDuration()
            VirtualKeyType.BUSINESS_HOURS -> applyBusinessHours()
            VirtualKeyType.RECURRING_ACCESS -> applyRecurringAccess()
            VirtualKeyType.FULL_DAY -> applyFullDay()
            else -> Unit
        }
        // The return value is ignored here; observers get the result through devicesByType.
        updateDevices()
    }
}
