package com.elnorel.elnorel.feature.lorneno.fob

import com.elnorel.elnorel.model.domain.BmxFob

/**
 * What the tenant fob list asks its screen to do ([LornenoFobListViewModel.uiEventFlow]): pick a
 * tenant, connect a new fob, sync the fobs or show an error.
 */
sealed interface DeviceFragment {
    data class SelectTenant(val tenantId: String) : DeviceFragment
    data class ConnectFob(val fob: BmxFob) : DeviceFragment
    data object SyncFobs : DeviceFragment
    data class ShowError(val reason: String) : DeviceFragment
}
