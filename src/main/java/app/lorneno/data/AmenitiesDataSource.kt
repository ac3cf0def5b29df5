package app.lorneno.data

import app.bmx.AmenitySpacePreview
import com.apollographql.apollo3.cache.normalized.FetchPolicy
import kotlinx.coroutines.flow.Flow

/** All the amenity spaces of the tenants [ids], every page fetched and emitted as one list. */
interface AmenitiesDataSource {
    fun fetchAllAmenities(ids: List<String>, fetchPolicy: FetchPolicy): Flow<List<AmenitySpacePreview>>
}
