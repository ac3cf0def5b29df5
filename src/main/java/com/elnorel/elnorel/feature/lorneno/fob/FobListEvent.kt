/*
 * Three events carry a payload (a tenant id, a fob or an error reason) and two are bare signals;
 * the list screen turns taps into them.
 */
package com.elnorel.elnorel.feature.lorneno.fob

import com.elnorel.elnorel.model.domain.BmxFob

/**
 * What the tenant fob list sends to [LornenoFobListViewModel.handleUiEvent].
 */
sealed interface FobListEvent {
    data class TenantSelected(val tenantId: String) : FobListEvent
    data object ConnectRequested : FobListEvent
    data object SyncRequested : FobListEvent
    /**
     * The list screen sends this from a fob's options menu, and sends BlockConfirmed from the
     * confirmation dialog, so blocking a fob takes two taps.
     */
    data class BlockRequested(val fob: BmxFob) : FobListEvent
    data class BlockConfirmed(val fob: BmxFob) : FobListEvent
    data class ErrorDismissed(val reason: String) : FobListEvent
}
