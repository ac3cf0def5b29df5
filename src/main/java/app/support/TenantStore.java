/*
 * Holds the current tenant, which can be set and read, and accepts callbacks that observe either
 * its value or its changes.
 */
package app.support;

import com.elnorel.elnorel.model.domain.BmxTenant;

import kotlin.jvm.functions.Function1;

public interface TenantStore {
    void setTenant(BmxTenant tenant);

    void observeTenant(Function1<BmxTenant, kotlin.Unit> callback);

    BmxTenant getTenant();

    void observeTenantChanges(Function1<BmxTenant, kotlin.Unit> callback);
}
