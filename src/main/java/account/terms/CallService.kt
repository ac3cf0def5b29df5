/*
 * Each call returns a Flow whose items are Results, and the fetches take an Apollo FetchPolicy
 * that decides whether the normalized cache or the network answers. Every default member forwards
 * to one of the seven abstract ones, so an implementation supplies only those seven.
 */
package account.terms

import com.apollographql.apollo3.cache.normalized.FetchPolicy
import com.elnorel.elnorel.model.domain.AccessPoint
import com.elnorel.elnorel.model.domain.RemoteLock
import com.elnorel.elnorel.model.domain.SmartLock
import com.elnorel.elnorel.model.domain.Tenant
import kotlinx.coroutines.flow.Flow

/**
 * The GraphQL calls that the screens make on tenants, their devices and their doors
 * (GraphQLRepositoryImpl). The lower group gives the same calls under the names, and in the
 * argument order, that some callers use.
 */
interface CallService {
    suspend fun callElevator(tenantId: String, accessPointId: String): Flow<Result<Boolean>>
    suspend fun fetchTenant(tenantId: String, policy: FetchPolicy): Flow<Result<Tenant>>
    suspend fun fetchAllTenants(policy: FetchPolicy): Flow<Result<List<Tenant>>>
    suspend fun fetchAllRalvaTia(list: List<String>, policy: FetchPolicy): Flow<Result<List<SmartLock>>>
    suspend fun unlock(tenantId: String, accessPointId: String): Flow<Result<Boolean>>
    /**
     * The Triple holds access points, remote locks and smart locks, in that order.
     */
    suspend fun fetchCardItems(
        list: List<String>,
        policy: FetchPolicy,
    ): Flow<Result<Triple<List<AccessPoint>, List<RemoteLock>, List<SmartLock>>>>
    suspend fun fetchAllAccessPoints(list: List<String>, policy: FetchPolicy): Flow<Result<List<AccessPoint>>>

    suspend fun fetchTenants(policy: FetchPolicy) = fetchAllTenants(policy)
    suspend fun getTenants(policy: FetchPolicy) = fetchAllTenants(policy)
    suspend fun fetch(policy: FetchPolicy) = fetchAllTenants(policy)
    suspend fun fetchRalvaTia(list: List<String>, policy: FetchPolicy) = fetchAllRalvaTia(list, policy)
    /**
     * These aliases take the target id first and the tenant second and swap them, so
     * unlockAccessPoint("a1", "t1") calls unlock("t1", "a1"); the two lines below swap the same
     * way.
     */
    suspend fun unlockAccessPoint(accessPointId: String, tenantId: String) = unlock(tenantId, accessPointId)
    suspend fun unlockDevice(deviceId: String, tenantId: String) = unlock(tenantId, deviceId)
    suspend fun requestElevator(elevatorId: String, tenantId: String) = callElevator(tenantId, elevatorId)
}
