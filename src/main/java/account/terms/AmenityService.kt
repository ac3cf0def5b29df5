package account.terms

import amenities.Amenity
import kotlinx.coroutines.flow.Flow

/** Implemented by AmenitiesRepositoryImpl; the members are those that it implements. */
interface AmenityService {
    suspend fun fetchAmenitiesList(tenantIds: List<String>): Flow<Result<List<Amenity>>>

    suspend fun fetchAmenities(tenantIds: List<String>): Flow<Result<List<Amenity>>> = fetchAmenitiesList(tenantIds)
}
