/*
 * Serializable response that wraps one lock event, which may be null.
 */
package restful.modules.proxy.response

import kotlinx.serialization.Serializable

@Serializable
data class GetLastEventHistoryByLockResponse(
    val event: LockEvent?
)
