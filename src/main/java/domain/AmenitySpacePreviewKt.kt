package domain

import app.bmx.AmenitySpacePreview
import app.gql.fragments.TenantAmenitySpaceFragment

/** One amenity space of the tenant [tenantId] as the amenity list shows it. */
fun TenantAmenitySpaceFragment.toAmenitySpacePreview(tenantId: String?) = AmenitySpacePreview(
    tenantId = tenantId,
    amenitySpaceId = id,
    name = name,
    imageUrl = imageUrl,
    isReservationsEnabled = reservationsEnabled,
)
