/*
 * Nullable amenity space preview data, usable wherever an AccessSchedule2 is expected.
 */
package app.bmx

import widgets.AccessSchedule2

data class BmxAmenitySpacePreview(
        val tenantId: String?,
        val amenitySpaceId: String?,
        val name: String?,
        val imageUrl: String?,
        val isReservationsEnabled: Boolean?,
) : AccessSchedule2
