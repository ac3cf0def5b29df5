package wear.data

import kotlinx.serialization.Serializable

/** An access point as the watch app shows it. */
@Serializable
data class WearAccessPoint(
    val id: String,
    val name: String?,
    val tenantId: String?,
    val legacyId: String?,
)
