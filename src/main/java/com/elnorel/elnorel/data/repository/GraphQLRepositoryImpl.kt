/*
 * Wraps the GraphQL data source's calls for elevator calls, unlocking, and fetching tenants, smart
 * locks, access points and remote locks as Flows of Result. Raw responses from callElevator and
 * unlock are mapped to success or a BmxError failure, while the fetch methods pass the data
 * source's Result flows through unchanged. Each method puts a catch step after the data source
 * flow, so an exception it throws becomes one failure item instead of ending collection with that
 * exception, and flowOn runs all of that upstream work on the io dispatcher. fetchCardItems builds
 * on three of the fetch methods and merges their lists into one Triple.
 */
package com.elnorel.elnorel.data.repository

import analytics.events.reportError
import com.apollographql.apollo3.cache.normalized.FetchPolicy
import com.elnorel.elnorel.core.legacy.errors.BmxErrorType
import com.elnorel.elnorel.data.data_source.GraphQLDataSourceImpl
import com.elnorel.elnorel.model.domain.AccessPoint
import com.elnorel.elnorel.model.domain.BmxError
import com.elnorel.elnorel.model.domain.RemoteLock
import com.elnorel.elnorel.model.domain.SmartLock
import com.elnorel.elnorel.model.domain.Tenant
import app.logging2.DispatcherProvider
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import logging3.AppLogger
import account.terms.CallService

/**
 * Implementation of [CallService].
 *
 * Purpose:
 * Acts as a mediator between [GraphQLDataSourceImpl] and [CallService]
 * It tells the data source which actions to take and wraps the resulting flows with error handling.
 */
class GraphQLRepositoryImpl(
    private val graphQLDataSourceImpl: GraphQLDataSourceImpl,
    private val dispatchers: DispatcherProvider,
) : CallService {

    companion object {}

    override suspend fun callElevator(tenantId: String, accessPointId: String): Flow<Result<Boolean>> {
        return graphQLDataSourceImpl.callElevator(tenantId = tenantId, deviceId = accessPointId)
            .map { response ->
                when (response.data?.callElevator) {
                    null -> {
                        // Uses the first error's message, or "Unknown Error" when errors is null
                        // or that message is null.
                        val errMessage = response.errors?.first()?.message ?: "Unknown Error"
                        AppLogger.coreLogger.logErrorMessage("callElevator Error ==>> $errMessage")
                        Result.failure(
                            BmxError(
                                BmxErrorType.GENERAL_ERROR,
                                errorDescription = errMessage,
                            ),
                        )
                    }

                    else -> Result.success(true)
                }
            }
            .catch {
                // Catches exceptions from the data source flow and the map step above, logs them,
                // and emits them as a failure so the collector receives a Result rather than an
                // exception.
                AppLogger.coreLogger.logErrorMessage("GraphQLRepositoryImpl", it.message ?: "Unknown Error")
                emit(Result.failure(it))
            }
            .flowOn(dispatchers.io)
    }

    override suspend fun fetchTenant(
        tenantId: String,
        policy: FetchPolicy,
    ): Flow<Result<Tenant>> {
        // The data source already emits Result values, so only exceptions need converting here.
        return graphQLDataSourceImpl.fetchTenant(tenantId, policy)
            .catch { it ->
                AppLogger.coreLogger.logErrorMessage("GraphQLRepositoryImpl", it.message ?: "Unknown error")
                // Besides logging, the exception is reported to analytics under this class's tag.
                it.reportError("GraphQLRepositoryImpl")
                emit(Result.failure(it))
            }
            .flowOn(dispatchers.io)
    }

    override suspend fun fetchAllTenants(policy: FetchPolicy): Flow<Result<List<Tenant>>> {
        return graphQLDataSourceImpl.fetchAllTenants(policy)
            .catch { it ->
                AppLogger.coreLogger.logErrorMessage("GraphQLRepositoryImpl", it.message ?: "Unknown error")
                it.reportError("GraphQLRepositoryImpl")
                emit(Result.failure(it))
            }
            .flowOn(dispatchers.io)
    }

    override suspend fun fetchAllRalvaTia(
        list: List<String>,
        policy: FetchPolicy,
    ): Flow<Result<List<SmartLock>>> {
        // Same pass-through and catch as fetchTenant, for smart locks matching the given list.
        return graphQLDataSourceImpl.fetchAllRalvaTia(list, policy)
            .catch { it ->
                AppLogger.coreLogger.logErrorMessage("GraphQLRepositoryImpl", it.message ?: "Unknown error")
                it.reportError("GraphQLRepositoryImpl")
                emit(Result.failure(it))
            }
            .flowOn(dispatchers.io)
    }

    override suspend fun unlock(tenantId: String, accessPointId: String): Flow<Result<Boolean>> {
        // remoteLockId is always null here, so this call only ever targets an access point.
        return graphQLDataSourceImpl.unlock(
            tenantId = tenantId,
            accessPointId = accessPointId,
            remoteLockId = null,
        ).map { response ->
            when (val errors = response.errors) {
                null -> {
                    // With no errors, the result depends on data: a response with null data and
                    // null errors gives success(false), not a failure.
                    Result.success(response.data != null)
                }

                else -> {
                    // Only the first error is reported; later errors in the list are dropped.
                    val errorMessage : String = errors[0].message ?: "Unknown Error"
                    AppLogger.coreLogger.logErrorMessage("unlock Error ==>> $errorMessage")
                    Result.failure(
                        BmxError(
                            BmxErrorType.GENERAL_ERROR,
                            errorDescription = errorMessage,
                        ),
                    )
                }
            }
        }.catch {
            // This catch neither logs nor reports; the exception only reaches the collector as a
            // failure.
            emit(Result.failure(it))
        }
            .flowOn(dispatchers.io)
    }

    override suspend fun fetchCardItems(
        list: List<String>,
        policy: FetchPolicy,
    ): Flow<Result<Triple<List<AccessPoint>, List<RemoteLock>, List<SmartLock>>>> {
        return flow {
            coroutineScope {
                // Start the access point, remote lock and smart lock fetches concurrently
                val accessPoint = async { fetchAllAccessPoints(list, policy) }
                val remoteLocks = async { fetchAllRemoteLocks(list, policy) }
                val ralvaTia = async { fetchAllRalvaTia(list, policy) }
                // Collect each flow into its own list and emit them together as a triple
                val accessPointFlow = accessPoint.await()
                val remoteLockFlow = remoteLocks.await()
                val smartLockFlow = ralvaTia.await()
                val accessPointList = mutableListOf<AccessPoint>()
                // getOrNull drops failures, so a failed fetch adds nothing and the overall result
                // stays a success: if remote locks fail, the Triple holds the access points, an
                // empty list and the smart locks. Every emission is appended, so a flow that emits
                // twice adds its lists twice.
                accessPointFlow.collect { result: Result<List<AccessPoint>> ->
                    result.getOrNull()?.let {
                        accessPointList.addAll(it)
                    }
                }
                val remoteLockList = mutableListOf<RemoteLock>()
                remoteLockFlow.collect { result: Result<List<RemoteLock>> ->
                    result.getOrNull()?.let {
                        remoteLockList.addAll(it)
                    }
                }
                val smartLockList = mutableListOf<SmartLock>()
                smartLockFlow.collect { result: Result<List<SmartLock>> ->
                    result.getOrNull()?.let {
                        smartLockList.addAll(it)
                    }
                }
                // emit is called in the coroutineScope body, not inside async, which keeps it in
                // the flow's own coroutine as the flow builder requires.
                emit(
                    Result.success(
                        Triple(
                            accessPointList,
                            remoteLockList,
                            smartLockList,
                        ),
                    ),
                )
            }
        }
            .catch { it ->
                AppLogger.coreLogger.logErrorMessage("GraphQLRepositoryImpl", it.message ?: "Unknown error")
                // Reached when the builder block throws, for example when one of the async calls
                // fails and coroutineScope rethrows its exception.
                it.reportError("GraphQLRepositoryImpl")
                emit(Result.failure(it))
            }
            .flowOn(dispatchers.io)
    }

    override suspend fun fetchAllAccessPoints(
        list: List<String>,
        policy: FetchPolicy,
    ): Flow<Result<List<AccessPoint>>> {
        // Same pass-through and catch as fetchTenant, for access points matching the given list.
        return graphQLDataSourceImpl.fetchAllAccessPoints(list, policy)
            .catch { it ->
                AppLogger.coreLogger.logErrorMessage("GraphQLRepositoryImpl", it.message ?: "Unknown error")
                it.reportError("GraphQLRepositoryImpl")
                emit(Result.failure(it))
            }
            .flowOn(dispatchers.io)
    }

    /**
     * Not part of CallService; fetchCardItems calls it for the remote lock list.
     */
    suspend fun fetchAllRemoteLocks(
        list: List<String>,
        policy: FetchPolicy,
    ): Flow<Result<List<RemoteLock>>> {
        return graphQLDataSourceImpl.fetchAllRemoteLocks(list, policy)
            .catch { it ->
                AppLogger.coreLogger.logErrorMessage("GraphQLRepositoryImpl", it.message ?: "Unknown error")
                it.reportError("GraphQLRepositoryImpl")
                emit(Result.failure(it))
            }
            .flowOn(dispatchers.io)
    }
}
