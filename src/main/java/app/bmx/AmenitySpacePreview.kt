package app.bmx

import widgets.AccessSchedule2

/**
 * One amenity space in a tenant's amenity list. The card shows the name only when there is one.
 */
data class AmenitySpacePreview(
    val tenantId: String?,
    val amenitySpaceId: String?,
    val name: String?,
    val imageUrl: String?,
    val isReservationsEnabled: Boolean?,
) : AccessSchedule2 {
    val nameVisible: Boolean get() = !name.isNullOrEmpty()

    val description: String? get() = name
}
