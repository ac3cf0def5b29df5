/*
 * Maps an amenity space fragment to a preview, adding the given tenant id, which may be null.
 */
package app.bmx

import app.gql.fragments.TenantAmenitySpaceFragment

fun TenantAmenitySpaceFragment.toBmxAmenitySpacePreview(tenantId: String?) = BmxAmenitySpacePreview(
        tenantId = tenantId,
        amenitySpaceId = id,
        name = name,
        imageUrl = imageUrl,
        isReservationsEnabled = reservationsEnabled,
)
