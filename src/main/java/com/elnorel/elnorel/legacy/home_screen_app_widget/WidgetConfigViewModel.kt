/*
 * Backs a widget configuration screen by loading tenants and access points from
 * AccessDevicesRepository into flows that the UI collects. Tenant loading starts on construction,
 * so tenantsFlow fills without any call. getAccessPoints runs only on demand and toggles loading
 * around its fetch. Both paths send failures to errorCode as a message resource id.
 */
package com.elnorel.elnorel.legacy.home_screen_app_widget

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.apollographql.apollo3.cache.normalized.FetchPolicy
import com.elnorel.elnorel.data.repositories.access_devices.AccessDevicesRepository
import com.elnorel.elnorel.domain.model.BmxAccessPoint
import com.elnorel.elnorel.domain.model.BmxError
import com.elnorel.elnorel.domain.model.BmxTenant
import com.elnorel.elnorel.domain.model.BmxUnit
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import java.util.stream.Collectors

class WidgetConfigViewModel(
    private val graphQLRepository: AccessDevicesRepository
) : ViewModel() {

    private val mutableTenants = MutableStateFlow(emptyList<BmxTenant>())
    val tenantsFlow: StateFlow<List<BmxTenant>> = mutableTenants

    /**
     * Has no replay, so a list emitted while nothing collects is dropped; the UI must already be
     * collecting when getAccessPoints is called.
     */
    private val mutableAccessPoints = MutableSharedFlow<List<BmxAccessPoint>>()
    val accessPoints: SharedFlow<List<BmxAccessPoint>> = mutableAccessPoints

    private val mutableErrorCode = MutableSharedFlow<Int>(replay = 0)
    val errorCode: SharedFlow<Int> = mutableErrorCode

    private val mutableLoading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = mutableLoading

    init {
        getTenants()
    }

    private fun getTenants() {
        viewModelScope.launch {
            // CacheAndNetwork can deliver a cached result and then a network one, so this
            // collector may replace the tenant list more than once, keeping only active tenants
            // each time.
            graphQLRepository.fetchTenants(FetchPolicy.CacheAndNetwork).collect {
                it.onSuccess {
                    mutableTenants.emit(it.filter { it.isActive })
                }.onFailure {
                    Log.e("WidgetConfigViewModel", "loadTenants error: ${it.message}")
                    mutableErrorCode.emit((it as BmxError).messageRes)
                }
            }
        }
    }

    fun getAccessPoints(ids: List<String>) {
        viewModelScope.launch {
            mutableLoading.emit(true)
            graphQLRepository.fetchAccessPoints(ids).collect {
                it.onSuccess {
                    mutableAccessPoints.emit(it)
                }.onFailure {
                    mutableErrorCode.emit((it as BmxError).messageRes)
                }
                // Runs after every emission, so loading turns false after the first result,
                // whether it succeeded or failed.
                mutableLoading.emit(false)
            }
        }
    }

    fun getUnits(): List<BmxUnit> {
        // Reads the tenant list current at call time and maps each tenant to its unit, one entry
        // per tenant; no tenants gives an empty list.
        val unitList = tenantsFlow.value.stream().map(BmxTenant::unit)?.collect(Collectors.toList())
        return unitList?.toList() ?: emptyList()
    }

    class Factory(
        private val graphQLRepository: AccessDevicesRepository
    ) : ViewModelProvider.Factory {

        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // Ignores modelClass and builds this view model for any request.
            return WidgetConfigViewModel(graphQLRepository) as T
        }
    }
}
