/*
 * One-method callback that passes a BmxTenant back to its caller.
 */
package app.sollavia;

import com.elnorel.elnorel.model.domain.BmxTenant;

public interface TenantCallback {

    void onTenant(BmxTenant tenant);
}
