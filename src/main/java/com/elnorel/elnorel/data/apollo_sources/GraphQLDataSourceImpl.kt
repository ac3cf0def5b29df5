/*
 * Builds GraphQL queries for lock status, device status, access points, remote locks, ralvaTia and
 * tenants, and passes them to the injected GraphQLApolloClient. The two status calls return the
 * flow from perform directly, and each call adds a fresh random request id. Each of the four list
 * calls returns a cold flow. When collected, it gives fetchAllPages a function that builds the
 * query for an offset, plus an extractor that turns one page's data into mapped items and that
 * page's info. It then emits the resulting list once.
 */
package com.elnorel.elnorel.data.apollo_sources

import com.apollographql.apollo3.api.f_2
import com.apollographql.apollo3.api.o0_2
import com.apollographql.apollo3.cache.normalized.FetchPolicy
import com.elnorel.elnorel.data.apollo_client.GraphQLApolloClient
import com.elnorel.elnorel.domain.model.BmxAccessPoint
import com.elnorel.elnorel.domain.model.BmxRemoteLock
import com.elnorel.elnorel.domain.model.BmxSmartLock
import com.elnorel.elnorel.domain.model.BmxTenant
import com.elnorel.elnorel.domain.model.toBmxAccessPoint
import com.elnorel.elnorel.domain.model.toBmxRemoteLock
import com.elnorel.elnorel.model.domain.toBmxSmartLock
import com.elnorel.elnorel.domain.model.toBmxTenant
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import graphql.AccessPointsQuery
import graphql.DeviceStatusQuery
import graphql.LockStatusQuery
import graphql.RemoteLocksQuery
import graphql.SmartLocksQuery
import app.graphql.operations3.TenantsQuery
import java.util.UUID

class GraphQLDataSourceImpl(
    private val apolloClient: GraphQLApolloClient,
) : GraphQLDataSource {
    override fun fetchLockStatus(
        tenantId: String,
        deviceId: String?,
        lockId: String?,
    ): Flow<f_2<LockStatusQuery.Data>> {
        // A new UUID per call means two calls with the same tenant, device and lock still build
        // queries that differ in requestId.
        val query = LockStatusQuery(
            tenantId = tenantId,
            deviceId = o0_2.a.a(deviceId),
            lockId = o0_2.a.a(lockId),
            requestId = o0_2.a.a(UUID.randomUUID().toString())
        )
        // The flow from perform is returned as is, so its errors are not wrapped here, unlike in
        // the list fetches below.
        return apolloClient.perform(query)
    }

    fun fetchDeviceStatus(
        tenantId: String,
        deviceId: String
    ): Flow<f_2<DeviceStatusQuery.Data>> {
        // Unlike in fetchLockStatus, deviceId is passed as a plain non-null string, and only the
        // request id goes through o0_2.a.a.
        val query = DeviceStatusQuery(
            tenantId = tenantId,
            deviceId = deviceId,
            reqId = o0_2.a.a(UUID.randomUUID().toString())
        )
        return apolloClient.perform(query)
    }

    /**
     * Nothing runs until the returned flow is collected, and each collection repeats the whole
     * paged fetch before emitting one list.
     */
    fun fetchAllAccessPoints(
        ids: List<String>,
        fetchPolicy: FetchPolicy
    ): Flow<List<BmxAccessPoint>> = flow {
        // The offset is nullable, so the provider can build a query without an offset as well as
        // one for a later page. The same ids go into every page's query.
        val queryProvider = { offset: String? -> AccessPointsQuery(tenantIds = ids, offset = o0_2.a.a(offset)) }
        // Maps one page to its items and the paging info used for the next request
        val extractor = { data: AccessPointsQuery.Data ->
            val tenant = data.accessPoints.firstOrNull()
            val pageInfo = tenant?.node?.connection?.info?.pageInfo
            val clonedList = mutableListOf<BmxAccessPoint>()
            data.accessPoints.forEach { accessPoint ->
                clonedList.addAll(accessPoint?.toBmxAccessPoint(ids.toList()).orEmpty())
            }

            Pair(clonedList, pageInfo)
        }
        // The extractor gathers items from every accessPoints entry but takes page info only from
        // the first. For example, two entries that map to 2 and 3 access points give 5 items,
        // paged by the first entry's pageInfo.
        try {
            emit(apolloClient.fetchAllPages<AccessPointsQuery.Data, BmxAccessPoint>(queryProvider, extractor, fetchPolicy))
        } catch (e: CancellationException) {
            // Cancellation is rethrown unchanged so that coroutine cancellation still propagates.
            // Without this catch, the Throwable branch would turn a cancel into an ordinary
            // failure.
            throw e
        } catch (e: Throwable) {
            // Any failure other than cancellation, including one thrown by the extractor, reaches
            // the collector as a RuntimeException that keeps the original as its cause.
            throw RuntimeException("Error fetching AccessPoints", e)
        }
    }

    fun fetchAllRemoteLocks(
        ids: List<String>,
        fetchPolicy: FetchPolicy
    ): Flow<List<BmxRemoteLock>> = flow {
        val queryProvider = { offset: String? -> RemoteLocksQuery(tenantIds = ids, offset = o0_2.a.a(offset)) }
        // Only the first remoteLocks entry is read, and locks are mapped without the tenant ids.
        // mapNotNull drops null edges and edges whose lock is null, so three edges where one is
        // null and one has no lock give one BmxRemoteLock. A missing connection gives an empty
        // list with null page info.
        val extractor = { data: RemoteLocksQuery.Data ->
            val tenant = data.remoteLocks.firstOrNull()?.node
            val pageInfo = tenant?.connection?.info?.pageInfo
            val clonedList =
                tenant?.connection?.edges?.mapNotNull { it?.lock?.toBmxRemoteLock() }
            Pair(clonedList.orEmpty(), pageInfo)
        }
        try {
            emit(apolloClient.fetchAllPages<RemoteLocksQuery.Data, BmxRemoteLock>(queryProvider, extractor, fetchPolicy))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            throw RuntimeException("Error fetching AccessPoints", e)
        }
    }

    fun fetchAllRalvaTia(
        ids: List<String>,
        fetchPolicy: FetchPolicy
    ): Flow<List<BmxSmartLock>> = flow {
        val queryProvider = { offset: String? -> SmartLocksQuery(tenantIds = ids, offset = o0_2.a.a(offset)) }
        // Same as remote locks: only the first ralvaTia entry is read, and every lock is mapped
        // with a copy of the requested tenant ids.
        val extractor = { data: SmartLocksQuery.Data ->
            val tenant = data.ralvaTia.firstOrNull()?.node
            val pageInfo = tenant?.connection?.info?.pageInfo
            val clonedList =
                tenant?.connection?.edges?.mapNotNull { it?.lock?.toBmxSmartLock(ids.toList()) }
            Pair(clonedList.orEmpty(), pageInfo)
        }
        try {
            emit(apolloClient.fetchAllPages<SmartLocksQuery.Data, BmxSmartLock>(queryProvider, extractor, fetchPolicy))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            throw RuntimeException("Error fetching RalvaTia", e)
        }
    }

    /**
     * No ids are taken here: TenantsQuery is built from the offset alone.
     */
    fun fetchAllTenants(fetchPolicy: FetchPolicy): Flow<List<BmxTenant>> = flow {
        val queryProvider = { offset: String? -> TenantsQuery(offset = o0_2.a.a(offset)) }
        // Tenants are read straight from data.tenants with no first-entry step. A null tenants
        // field yields an empty list and null page info for that page.
        val extractor = { data: TenantsQuery.Data ->
            val pageInfo = data.tenants?.info?.pageInfo
            val clonedList =
                data.tenants?.edges?.mapNotNull { it?.toBmxTenant() }
            Pair(clonedList.orEmpty(), pageInfo)
        }
        try {
            emit(apolloClient.fetchAllPages<TenantsQuery.Data, BmxTenant>(queryProvider, extractor, fetchPolicy))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            throw RuntimeException("Error fetching tenants", e)
        }
    }
}
