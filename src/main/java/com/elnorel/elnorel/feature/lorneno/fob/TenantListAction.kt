package com.elnorel.elnorel.feature.lorneno.fob

import app.callback.Action
import com.elnorel.elnorel.model.domain.BmxTenant

/**
 * Actions that can be dispatched to update the tenant list ViewState
 */
sealed interface TenantListAction : Action {
    /**
     * Sets the loading flag of the tenant list
     */
    data class SetLoading(val value: Boolean) : TenantListAction

    /**
     * Updates the tenants list
     */
    data class SetTenants(val tenants: List<BmxTenant>) : TenantListAction

    /**
     * Updates the search query
     */
    data class UpdateSearchQuery(val query: String) : TenantListAction
}
