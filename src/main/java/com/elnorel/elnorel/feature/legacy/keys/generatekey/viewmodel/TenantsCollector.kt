/*
 * Makes an active tenant current in TenantHolder. It prefers the one whose id equals
 * lastUsedTenantId and otherwise falls back to the first active tenant, for example when the id is
 * empty or no longer active.
 */
package com.elnorel.elnorel.feature.legacy.keys.generatekey.viewmodel

import app.support.TenantHolder
import com.elnorel.elnorel.model.domain.BmxTenant
import kotlinx.coroutines.flow.FlowCollector

internal class TenantsCollector(private val lastUsedTenantId: String) : FlowCollector<Result<List<BmxTenant>>> {

    override suspend fun emit(value: Result<List<BmxTenant>>) {
        val tenants = value.getOrNull()?.filter { it.isActive }
        val tenant = if(lastUsedTenantId.isNotEmpty()) tenants
            ?.firstOrNull { it.id == lastUsedTenantId }
            ?: tenants?.firstOrNull() else tenants?.firstOrNull()

        if (tenant != null) {
            TenantHolder.setTenant(tenant)
        } else when(value.exceptionOrNull()){
            is Throwable -> throw (value.exceptionOrNull()!!)
        }
    }

}
