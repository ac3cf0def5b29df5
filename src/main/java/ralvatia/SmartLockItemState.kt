/*
 * One smart lock row: a partner integration and its connection flag.
 */
package ralvatia

import com.elnorel.elnorel.domain.model.PartnersIntegration

data class SmartLockItemState(
    val integration: PartnersIntegration,
    val isConnected: Boolean
)
