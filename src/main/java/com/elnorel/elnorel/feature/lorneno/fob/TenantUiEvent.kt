package com.elnorel.elnorel.feature.lorneno.fob

import com.elnorel.elnorel.model.domain.BmxTenant

/**
 * Events triggered by user interactions in the tenant list screen
 */
sealed interface TenantUiEvent {
    /**
     * Search query was changed
     */
    data class OnSearchQueryChanged(val query: String) : TenantUiEvent

    /**
     * Tenant was selected from the list
     */
    data class OnTenantSelected(val tenant: BmxTenant) : TenantUiEvent

    /**
     * Navigate back
     */
    object Back : TenantUiEvent

    /**
     * Reload the tenants
     */
    object Retry : TenantUiEvent
}
