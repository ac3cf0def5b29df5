package ralvatia

import com.elnorel.elnorel.model.domain.PartnersIntegration

/**
 * Pairs one integration with its connection flag.
 */
data class SmartLockItemState(
    val integration: PartnersIntegration,
    val isConnected: Boolean
)
