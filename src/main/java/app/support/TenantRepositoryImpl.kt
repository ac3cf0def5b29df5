/*
 * Stores and reads the current tenant through TenantHolder, so every instance sees the same
 * tenant. observeTenantChanges registers the listener there.
 */
package app.support

import com.elnorel.elnorel.model.domain.BmxTenant

class TenantRepositoryImpl : TenantStore {
    override fun setTenant(newTenant: BmxTenant) {
        TenantHolder.setTenant(newTenant)
    }

    override fun observeTenant(listener: (BmxTenant?) -> Unit) {
        TenantHolder.removeListener(listener)
    }

    override fun getTenant(): BmxTenant? {
        return TenantHolder.getCurrentTenant()
    }

    override fun observeTenantChanges(listener: (BmxTenant?) -> Unit) {
        TenantHolder.addListener(listener)
    }
}
