/*
 * Serializable lock event record: id and isoTime are non-null strings, while timestamp and
 * eventIndex may be null.
 */
package restful.modules.proxy.response

import kotlinx.serialization.Serializable

@Serializable
data class LockEvent(
    val id: String,
    val timestamp: Int?,
    val isoTime: String,
    val eventIndex: Int?
)
