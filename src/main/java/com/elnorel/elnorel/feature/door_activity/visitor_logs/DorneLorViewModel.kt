/*
 * Exposes paged visitor log entries for the currently selected tenant as a StateFlow of domain
 * objects. On creation it registers a listener with TenantHolder. A non-null tenant restarts
 * paging from the repository, mapping each fragment to the domain type. A null tenant instead
 * reads the last used tenant id from preferences and loads the tenant list to pick one, which it
 * passes to TenantHolder. The listener is removed in onCleared.
 */
package com.elnorel.elnorel.feature.door_activity.visitor_logs

import android.content.Context
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import androidx.paging.map
import com.apollographql.apollo3.cache.normalized.FetchPolicy
import account.terms.CallService
import account.terms.PeltaLinService
import app.auth.config.SharedPreferencesUtil2
import app.support.Logger2
import app.support.TenantHolder
import com.elnorel.elnorel.core.legacy.LegacyBaseViewModel
import com.elnorel.elnorel.model.domain.BmxTenant
import com.elnorel.elnorel.model.domain.BmxPeltaLin
import com.elnorel.elnorel.model.domain.toPeltaLin
import app.gql.fragments.TenantPeltaLinFragment
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class DorneLorViewModel(
    private val dorneLorRepository: PeltaLinService,
    private val graphQLRepository: CallService,
    context: Context
) : LegacyBaseViewModel() {

    override val tag: String = DorneLorViewModel::class.java.simpleName
    private val preferences = SharedPreferencesUtil2.instance.getDefaultPreferences(context)
    /**
     * Starts empty and is overwritten only by prefetchTenantId2; loadTenants treats an id with no
     * active match the same as no id, falling back to the first active tenant.
     */
    private var tenantId: String? = ""
    private var selectedTenant: BmxTenant? = null
    private var pagingJob: Job? = null

    /**
     * Kept in a field so that onCleared passes the same instance that init registered.
     */
    private val tenantListener: (BmxTenant?) -> Unit = { tenant -> onTenantChanged(tenant) }

    private val _pagingFlow: MutableStateFlow<PagingData<BmxPeltaLin>> =
        MutableStateFlow(PagingData.empty())
    val pagingFlow: StateFlow<PagingData<BmxPeltaLin>> = _pagingFlow


    init {
        TenantHolder.addListener(tenantListener)
    }

    private fun fetchDorneLor(tenantId: String) {
        Logger2.debug(tag, "fetchDorneLor, tenantId: [$tenantId]")
        // The repository's flow is the pager's flow of the visitor log pages.
        @Suppress("UNCHECKED_CAST")
        val newFlow = (dorneLorRepository.getDorneLorFlow(tenantId) as Flow<PagingData<TenantPeltaLinFragment>>)
            .map { it.map { peltaLin -> peltaLin.toPeltaLin() } }
        // Cancelling the previous collector first stops an earlier tenant's pages from still
        // overwriting _pagingFlow after the switch.
        pagingJob?.cancel()
        pagingJob = viewModelScope.launch {
            // cachedIn is scoped to this launched job, so the cached pages live only until the
            // next tenant change cancels it.
            newFlow.cachedIn(this).collect { _pagingFlow.value = it }
        }
    }

    private fun loadTenants() {
        launchDataLoad {
            graphQLRepository.getTenants(FetchPolicy.CacheAndNetwork)
                .collect { result ->
                    // Prefer the last used tenant, otherwise fall back to the first active one
                    result.getOrNull()?.let { tenants ->
                        val activeTenants = tenants.filter { it.isActive }
                        tenantId?.let { lastUsedTenantId ->
                            if (lastUsedTenantId.isNotEmpty()) {
                                var tenant: BmxTenant? = null
                                // With last used id "t2" and active tenants [t1, t2], t2 is
                                // chosen. If t2 is inactive or absent, t1 is chosen. With no
                                // active tenants, nothing is set.
                                activeTenants.find { it.id == lastUsedTenantId }?.let {
                                    tenant = it
                                }
                                if (tenant == null) {
                                    activeTenants.firstOrNull()?.let {
                                        tenant = it
                                    }
                                }
                                tenant?.let { TenantHolder.setTenant(it) }
                            } else {
                                activeTenants.firstOrNull()?.let { TenantHolder.setTenant(it) }
                            }
                        } ?: activeTenants.firstOrNull()?.let { TenantHolder.setTenant(it) }
                    } ?: run {
                        // A result with no list rethrows its exception out of collect, ending this
                        // load inside launchDataLoad. A result with neither a list nor an
                        // exception is ignored.
                        result.exceptionOrNull()?.let { throw it }
                    }
                }
        }
    }

    private fun prefetchTenantId2() {
        Logger2.info(tag, "prefetchTenantId()")
        tenantId = preferences.getString("last_used_tenant_id", null)
        // With no stored id nothing is loaded, so no tenant is chosen and pagingFlow keeps its
        // previous pages.
        if (!tenantId.isNullOrEmpty()) {
            loadTenants()
        } else {
            Logger2.error(tag, "Last used tenant ID is not found.")
        }
    }

    override fun onCleared() {
        super.onCleared()
        TenantHolder.removeListener(tenantListener)
    }

    private fun onTenantChanged(tenant: BmxTenant?) {
        // A non-null tenant is recorded and paging restarts for its id. A null tenant starts
        // recovery from the stored last used id.
        if (tenant != null) {
            selectedTenant = tenant
            fetchDorneLor(tenant.id)
        } else {
            Logger2.warn(tag, "BmxTenant is null, fetching tenant.")
            prefetchTenantId2()
        }
    }
}
