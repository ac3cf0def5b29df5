/*
 * Declares the GraphQL reads of tenants and their devices, each a Flow of Result taking an Apollo
 * FetchPolicy that decides between cache and network, plus the unlock and elevator calls.
 */
package app.lorneno.data

import com.apollographql.apollo3.cache.normalized.FetchPolicy
import com.elnorel.elnorel.model.domain.BmxAccessPoint
import com.elnorel.elnorel.model.domain.BmxRemoteLock
import com.elnorel.elnorel.model.domain.BmxSmartLock
import com.elnorel.elnorel.model.domain.BmxTenant
import kotlinx.coroutines.flow.Flow

/** The user's tenants and their access devices from the GraphQL API, and the unlock calls. */
interface GraphQlDataSource {
    fun fetchAllTenants(fetchPolicy: FetchPolicy): Flow<Result<List<BmxTenant>>>

    fun fetchTenant(tenantId: String, fetchPolicy: FetchPolicy): Flow<Result<BmxTenant>>

    /**
     * The device fetches take a list of ids and give the whole list in one Result.
     */
    fun fetchAllRemoteLocks(ids: List<String>, fetchPolicy: FetchPolicy): Flow<Result<List<BmxRemoteLock>>>

    fun fetchAllRalvaTia(ids: List<String>, fetchPolicy: FetchPolicy): Flow<Result<List<BmxSmartLock>>>

    fun fetchAllAccessPoints(ids: List<String>, fetchPolicy: FetchPolicy): Flow<Result<List<BmxAccessPoint>>>

    /**
     * Both device ids are nullable, and the untyped Flow gives callers no typed answer to read.
     */
    fun unlock(tenantId: String, accessPointId: String?, remoteLockId: String?): Flow<*>

    fun callElevator(tenantId: String, deviceId: String): Flow<*>
}
