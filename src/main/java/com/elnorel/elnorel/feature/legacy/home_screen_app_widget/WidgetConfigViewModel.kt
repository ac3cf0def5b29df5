/*
 * Backs a widget configuration screen by loading tenants and access points through the
 * repository's flows and exposing them as Kotlin flows. Tenant loading starts on construction, and
 * only active tenants are kept. Access points load only when getAccessPoints is called, and that
 * call drives the loading flag. Failures from either load are turned into message resource ids on
 * errorCodes. getUnits reads whatever tenant list is current, so it returns an empty list until
 * the first tenant result arrives.
 */
package com.elnorel.elnorel.feature.legacy.home_screen_app_widget

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.apollographql.apollo3.cache.normalized.FetchPolicy
import com.elnorel.elnorel.model.domain.BmxAccessPoint
import com.elnorel.elnorel.model.domain.BmxTenant
import com.elnorel.elnorel.model.domain.BmxUnit
import com.elnorel.elnorel.utils.toBmxError
import com.fullstory.FS
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import account.terms.CallService
import java.util.stream.Collectors

class WidgetConfigViewModel(
    private val graphQLRepository: CallService,
) : ViewModel() {

    /**
     * Starts empty and is replaced, not appended, by each tenant result.
     */
    private val _tenants = MutableStateFlow(emptyList<BmxTenant>())
    val tenants: StateFlow<List<BmxTenant>> = _tenants

    /**
     * Replays the latest list, so a collector that starts after getAccessPoints ran still gets it.
     */
    private val _accessPoints = MutableSharedFlow<List<BmxAccessPoint>>(replay = 1)
    val accessPoints: SharedFlow<List<BmxAccessPoint>> = _accessPoints

    /**
     * With no replay and no buffer, an error code emitted while nothing is collecting is lost.
     */
    private val _errorCodes = MutableSharedFlow<Int>(0)
    val errorCodes: SharedFlow<Int> = _errorCodes

    private val _loading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = _loading

    init {
        getTenants()
    }

    private fun getTenants() {
        viewModelScope.launch {
            // The flow may emit more than once, for example a cached result and then a network
            // result, and each success overwrites the tenant list.
            graphQLRepository.fetchAllTenants(
                FetchPolicy.CacheAndNetwork
            ).collect { tenantsState ->
                tenantsState.getOrNull()?.let {
                    _tenants.emit(it.filter { tenant -> tenant.isActive })
                } ?: run {
                    tenantsState.exceptionOrNull()?.let {
                        FS.log_e("WidgetConfigViewModel", "loadTenants error: ${it.message}")
                        _errorCodes.emit(it.toBmxError().messageResId)
                    }
                }
            }
        }
    }

    fun getAccessPoints(ids: List<String>) {
        viewModelScope.launch {
            _loading.emit(true)
            graphQLRepository.fetchAllAccessPoints(ids, FetchPolicy.CacheFirst)
                .collect {
                    it.getOrNull()?.let {
                        _accessPoints.emit(it)
                    } ?: run {
                        it.exceptionOrNull()?.let {
                            _errorCodes.emit(it.toBmxError().messageResId)
                        }
                    }
                    // Cleared after every emitted result, whether it succeeded or failed.
                    _loading.emit(false)
                }
        }
    }

    fun getUnits(): List<BmxUnit> {
        // Tenants whose unit is null are dropped, so three tenants with one null unit yield two
        // units.
        val unitList = tenants.value.stream().map(BmxTenant::unit).collect(Collectors.toList())
        return unitList?.filterNotNull() ?: emptyList()
    }

    companion object {
        const val MAX_VISIBLE_ITEMS = 8
    }
}
