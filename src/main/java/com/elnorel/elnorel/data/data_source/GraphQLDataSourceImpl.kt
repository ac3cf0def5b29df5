/*
 * Reads tenants, remote locks, smart locks and access points from a GraphQL backend, and sends
 * unlock and elevator-call mutations, through the injected GraphQLApolloClient. Each list fetch
 * hands fetchAllPages two lambdas. One turns a page cursor into a query. The other turns one
 * page's data into mapped domain items paired with that page's page info. The outcome is wrapped
 * as a Result and emitted from a cold flow. A device id kept in default shared preferences goes
 * into some queries and is read again whenever a request is built; the mutations return the
 * client's response flow unchanged.
 */
package com.elnorel.elnorel.data.data_source

import android.content.Context
import androidx.preference.PreferenceManager
import app.graphql.operations3.CallElevatorMutation
import app.graphql.operations3.SwipeToOpenMutation
import app.graphql.operations3.TenantAccessPointsQuery
import app.graphql.operations3.TenantQuery
import app.graphql.operations3.TenantRemoteLocksQuery
import app.graphql.operations3.TenantRalvaTiaQuery
import app.graphql.operations3.TenantsQuery
import app.lorneno.data.GraphQlDataSource
import com.apollographql.apollo3.api.ApolloResponse
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.cache.normalized.FetchPolicy
import com.elnorel.elnorel.model.domain.BmxAccessPoint
import com.elnorel.elnorel.model.domain.BmxRemoteLock
import com.elnorel.elnorel.model.domain.BmxSmartLock
import com.elnorel.elnorel.model.domain.BmxTenant
import com.elnorel.elnorel.model.domain.toTenantFromFragment
import com.elnorel.elnorel.model.domain.toTenantWithBuilding
import com.elnorel.elnorel.model.domain.SmartLockMapper
import com.elnorel.elnorel.model.domain.toAccessPoints
import com.elnorel.elnorel.model.domain.toRemoteLock
import com.elnorel.elnorel.network.graphql.GraphQLApolloClient
import com.elnorel.elnorel.utils.runCatchingSuspend
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import logging3.AppLogger
import java.util.UUID

class GraphQLDataSourceImpl(
    private val graphQLApolloClient: GraphQLApolloClient,
    private val context: Context,
) : GraphQlDataSource {

    /**
     * A missing or empty stored id becomes Absent, so queries that take an optional device id
     * leave the variable out instead of sending an empty string.
     */
    private fun readOptionalDeviceId(): Optional<String?> {
        val deviceId = PreferenceManager
            .getDefaultSharedPreferences(context)
            .getString(KEY_REGISTER_DEVICE_GRAPHQL_ID_ON_SERVER, null)
            ?.takeIf { it.isNotEmpty() }
        return Optional.presentIfNotNull(deviceId)
    }

    /**
     * Does the same lookup as readOptionalDeviceId, but a missing or empty id throws
     * IllegalStateException. fetchTenant calls this while building its query inside the flow, so
     * the exception is thrown when the flow is collected, not when fetchTenant is called.
     */
    private fun readRequiredDeviceId(): String {
        return PreferenceManager
            .getDefaultSharedPreferences(context)
            .getString(KEY_REGISTER_DEVICE_GRAPHQL_ID_ON_SERVER, null)
            ?.takeIf { it.isNotEmpty() }
            ?: error("Missing GraphQL userDeviceId")
    }

    /**
     * Emits one Result: either the tenants mapped from the fragments of the fetched pages, or the
     * failure. Nodes with a null node or fragment are dropped, and a page with no tenants block
     * adds an empty list rather than failing.
     */
    override fun fetchAllTenants(fetchPolicy: FetchPolicy): Flow<Result<List<BmxTenant>>> = flow {
        AppLogger.coreLogger.logInfo(TAG, "fetchAllTenants ${fetchPolicy.name}")
        val result = runCatchingSuspend {
            // A null cursor becomes Absent, so the request carries no after variable. The optional
            // device id is re-read for each page request, so a value stored between pages is
            // picked up.
            graphQLApolloClient.fetchAllPages(
                buildRequest = { afterCursor ->
                    TenantsQuery(
                        after = Optional.presentIfNotNull(afterCursor),
                        userDeviceId = readOptionalDeviceId(),
                    )
                },
                extractPageData = { data ->
                    val nodes = data.tenants?.nodes
                        ?.mapNotNull { node -> node?.tenantFragment?.toTenantFromFragment() }
                        ?: emptyList()
                    val pageInfo = data.tenants?.pageInfo?.pageInfoFragment
                    nodes to pageInfo
                },
                fetchPolicy = fetchPolicy,
            )
        }
        // onSuccess and onFailure are exclusive, so a collector gets exactly one emission. Calling
        // emit inside them is allowed because both are inline and run in the flow body.
        result
            .onSuccess { tenants ->
                AppLogger.coreLogger.logInfo(TAG, "Fetched ${tenants.size} tenants")
                emit(Result.success(tenants))
            }
            .onFailure { error ->
                AppLogger.coreLogger.logErrorMessage(TAG, "Error fetching tenants: ${error.message}")
                emit(Result.failure(error))
            }
    }

    /**
     * Unlike the list fetches, errors are not wrapped here. A missing device id, or a first node
     * that maps to no tenant, throws out of the flow instead of emitting Result.failure. Only the
     * first node of the response is used, and each value collected from the client's fetch flow
     * becomes its own success emission.
     */
    override fun fetchTenant(
        tenantId: String,
        fetchPolicy: FetchPolicy,
    ): Flow<Result<BmxTenant>> = flow {
        AppLogger.coreLogger.logInfo(TAG, "fetchTenant $tenantId ${fetchPolicy.name}")
        graphQLApolloClient.fetch(
            query = TenantQuery(
                tenantId = tenantId,
                userDeviceId = readRequiredDeviceId(),
            ),
            fetchPolicy = fetchPolicy,
        ).collect { data ->
            val tenant = data.data
                ?.nodes
                ?.firstOrNull()
                ?.toTenantWithBuilding()
                ?: error("Tenant not found for id=$tenantId")
            emit(Result.success(tenant))
        }
    }

    /**
     * Reads the remote locks of the tenant addressed by ids. Only the first returned node of each
     * page is inspected. If that node is not a tenant, the page yields no locks and a null page
     * info.
     */
    override fun fetchAllRemoteLocks(
        ids: List<String>,
        fetchPolicy: FetchPolicy,
    ): Flow<Result<List<BmxRemoteLock>>> = flow {
        AppLogger.coreLogger.logInfo(TAG, "fetchAllRemoteLocks ${fetchPolicy.name}")
        val result = runCatchingSuspend {
            graphQLApolloClient.fetchAllPages(
                buildRequest = { afterCursor ->
                    TenantRemoteLocksQuery(
                        ids = ids,
                        after = Optional.presentIfNotNull(afterCursor),
                    )
                },
                extractPageData = { data ->
                    val tenant = data.nodes.firstOrNull()?.onTenant
                    val nodes = tenant?.remoteLocks?.nodes
                        ?.mapNotNull { node -> node?.remoteLockFragment?.toRemoteLock() }
                        ?: emptyList()
                    val pageInfo = tenant?.remoteLocks?.pageInfo?.pageInfoFragment
                    nodes to pageInfo
                },
                fetchPolicy = fetchPolicy,
            )
        }
        result
            .onSuccess { remoteLocks ->
                AppLogger.coreLogger.logInfo(TAG, "Fetched ${remoteLocks.size} remote locks")
                emit(Result.success(remoteLocks))
            }
            .onFailure { error ->
                AppLogger.coreLogger.logErrorMessage(TAG, "Error fetching remote locks: ${error.message}")
                emit(Result.failure(error))
            }
    }

    /**
     * Has the same shape as fetchAllRemoteLocks but maps smart-lock fragments through
     * SmartLockMapper. excludeAccessPointLocks is always Absent, so that filter is never sent and
     * the server's default applies.
     */
    override fun fetchAllRalvaTia(
        ids: List<String>,
        fetchPolicy: FetchPolicy,
    ): Flow<Result<List<BmxSmartLock>>> = flow {
        AppLogger.coreLogger.logInfo(TAG, "fetchAllRalvaTia ${fetchPolicy.name}")
        val result = runCatchingSuspend {
            graphQLApolloClient.fetchAllPages(
                buildRequest = { afterCursor ->
                    TenantRalvaTiaQuery(
                        ids = ids,
                        excludeAccessPointLocks = Optional.Absent,
                        after = Optional.presentIfNotNull(afterCursor),
                    )
                },
                extractPageData = { data ->
                    val tenant = data.nodes.firstOrNull()?.onTenant
                    val nodes = tenant?.ralvaTia?.nodes
                        ?.mapNotNull { node ->
                            node?.smartLockFragment?.let(SmartLockMapper::toBmxSmartLock)
                        }
                        ?: emptyList()
                    val pageInfo = tenant?.ralvaTia?.pageInfo?.pageInfoFragment
                    nodes to pageInfo
                },
                fetchPolicy = fetchPolicy,
            )
        }
        result
            .onSuccess { ralvaTia ->
                AppLogger.coreLogger.logInfo(TAG, "Fetched ${ralvaTia.size} smart locks")
                emit(Result.success(ralvaTia))
            }
            .onFailure { error ->
                AppLogger.coreLogger.logErrorMessage(TAG, "Error fetching smart locks: ${error.message}")
                emit(Result.failure(error))
            }
    }

    override fun fetchAllAccessPoints(
        ids: List<String>,
        fetchPolicy: FetchPolicy,
    ): Flow<Result<List<BmxAccessPoint>>> = flow {
        AppLogger.coreLogger.logInfo(TAG, "fetchAllAccessPoints ${fetchPolicy.name}")
        val result = runCatchingSuspend {
            // ids must not be empty when any page returns a non-null node. In that case
            // ids.first() is evaluated for that node, and on an empty list it throws
            // NoSuchElementException, which ends up as the emitted failure. Items are gathered
            // from every node, but the page info comes only from the first node's tenant.
            graphQLApolloClient.fetchAllPages(
                buildRequest = { afterCursor ->
                    TenantAccessPointsQuery(
                        ids = ids,
                        after = Optional.presentIfNotNull(afterCursor),
                        userDeviceId = readOptionalDeviceId(),
                    )
                },
                extractPageData = { data ->
                    val accessPoints = data.nodes
                        .flatMap { node ->
                            node?.toAccessPoints(ids.first()) ?: emptyList()
                        }
                    val pageInfo = data.nodes.firstOrNull()?.onTenant?.accessPoints?.pageInfo
                        ?.pageInfoFragment
                    accessPoints to pageInfo
                },
                fetchPolicy = fetchPolicy,
            )
        }
        result
            .onSuccess { accessPoints ->
                AppLogger.coreLogger.logInfo(TAG, "Fetched ${accessPoints.size} access points")
                emit(Result.success(accessPoints))
            }
            .onFailure { error ->
                AppLogger.coreLogger.logErrorMessage(TAG, "Error fetching access points: ${error.message}")
                emit(Result.failure(error))
            }
    }

    /**
     * Each optional id is sent only when non-null. The log calls remoteLockId "deviceId" because
     * it fills the mutation's deviceId argument. Every call sends a freshly generated random UUID
     * as clientMutationId. The response flow is returned without the Result wrapping the fetches
     * use.
     */
    override fun unlock(
        tenantId: String,
        accessPointId: String?,
        remoteLockId: String?,
    ): Flow<ApolloResponse<SwipeToOpenMutation.Data2>> {
        AppLogger.coreLogger.logInfo(
            TAG,
            "unlock tenantId:$tenantId deviceId:$remoteLockId",
        )
        return graphQLApolloClient.perform(
            mutation = SwipeToOpenMutation(
                tenantId = tenantId,
                accessPointId = Optional.presentIfNotNull(accessPointId),
                deviceId = Optional.presentIfNotNull(remoteLockId),
                clientMutationId = Optional.presentIfNotNull(UUID.randomUUID().toString()),
            ),
        )
    }

    /**
     * The deviceId parameter is sent as the mutation's accessPointId, which is a required argument
     * here, unlike in unlock. clientMutationId again gets a new random UUID on each call.
     */
    override fun callElevator(tenantId: String, deviceId: String): Flow<ApolloResponse<CallElevatorMutation.CallElevatorResponseData>> {
        AppLogger.coreLogger.logInfo(
            TAG,
            "callElevator tenantId:$tenantId deviceId:$deviceId",
        )
        return graphQLApolloClient.perform(
            mutation = CallElevatorMutation(
                tenantId = tenantId,
                accessPointId = deviceId,
                clientMutationId = Optional.presentIfNotNull(UUID.randomUUID().toString()),
            ),
        )
    }

    /**
     * TAG labels every log line from this class, so they can be filtered together.
     */
    private companion object {
        private const val TAG = "GraphQLDataSourceImpl"
        /**
         * Both device id readers look up this single key. With nothing stored under it, the
         * optional-id queries omit the id and fetchTenant throws.
         */
        private const val KEY_REGISTER_DEVICE_GRAPHQL_ID_ON_SERVER = "register_device_graphql_id_on_server"
    }
}
