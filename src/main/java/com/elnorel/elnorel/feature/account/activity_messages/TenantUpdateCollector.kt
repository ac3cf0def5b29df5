/*
 * Receives the results of a tenant fetch, picks one tenant and stores it in TenantHolder, then
 * rethrows any failure to the collecting coroutine.
 */
package com.elnorel.elnorel.feature.account.activity_messages

import app.support.TenantHolder
import com.elnorel.elnorel.model.domain.BmxTenant
import kotlinx.coroutines.flow.FlowCollector

internal class TenantUpdateCollector(val tenantId: String) : FlowCollector<Result<List<BmxTenant>>> {

    override suspend fun emit(value: Result<List<BmxTenant>>) {
        with (value) {
            // A successful but empty list stores nothing.
            getOrNull()?.let { tenants ->
                when (tenants.isEmpty()) {
                    true -> {}
                    else -> {
                        // With an empty tenantId the first tenant is chosen; otherwise the tenant
                        // whose id equals tenantId is chosen, and if none matches, nothing is
                        // stored.
                        tenants.firstOrNull {
                            when (tenantId.isEmpty()) {
                                true -> {
                                    true
                                }
                                else -> {
                                    it.id == tenantId
                                }
                            }
                        }?.let {
                            TenantHolder.setTenant(it)
                        }
                    }
                }
            }

            // A failed Result is rethrown here, which ends the collect inside
            // requestTenantUpdate's load block.
            exceptionOrNull()?.run {
                throw this
            }
        }
    }
}
