/*
 * Declares two navigation targets: a given tenant's fob list, or back.
 */
package com.elnorel.elnorel.feature.lorneno.fob

import com.elnorel.elnorel.model.domain.BmxTenant

sealed interface FobNavigation2 {
    data class NavigateToTenantFobList(val tenant: BmxTenant) : FobNavigation2
    object Back : FobNavigation2
}
