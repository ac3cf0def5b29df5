package app.lorneno

import com.elnorel.elnorel.model.domain.BmxTenant

/**
 * UI state for Select Tenant.
 */
data class TenantListViewState(
    val tenants: List<BmxTenant> = emptyList(),
    val filteredTenants: List<BmxTenant> = emptyList(),
    val isLoading: Boolean = false,
    val searchQuery: String = "",
)
