package wear.data

import kotlinx.serialization.Serializable

/** The access points of one tenant, sent to the watch as JSON. */
@Serializable
data class WearAccessPointList(
    val accessPoints: List<WearAccessPoint>,
    val tenantName: String?,
    val buildingName: String?,
    val lastSync: Long,
)
