/*
 * Turns the GraphQL data source's flows of tenants, access points, remote locks, smart locks and
 * device-trigger responses into flows of Result. Each method takes one data-source flow, wraps
 * every emitted value as Result.success, and turns an upstream exception into one final
 * Result.failure holding a BmxError. The trigger methods decide success from the GraphQL errors in
 * each response. fetchCardItems runs three list queries at once and emits their first results
 * together as a Triple. All work upstream of the collector runs on the io dispatcher.
 */
package com.elnorel.elnorel.data.repositories.access_devices

import com.apollographql.apollo3.cache.normalized.FetchPolicy
import com.apollographql.apollo3.exception.ApolloException
import com.elnorel.elnorel.data.apollo_sources.GraphQLDataSourceImpl
import com.elnorel.elnorel.domain.model.BmxAccessPoint
import com.elnorel.elnorel.domain.model.BmxError
import com.elnorel.elnorel.domain.model.BmxRemoteLock
import com.elnorel.elnorel.domain.model.BmxSmartLock
import com.elnorel.elnorel.domain.model.BmxTenant
import com.elnorel.elnorel.domain.model.ErrorMapper
import com.elnorel.elnorel.utils.AnalyticsTracker
import logging3.AppLogger
import dispatchers.CoroutineDispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map

class GraphQLRepositoryImpl(
    private val graphQLDataSourceImpl: GraphQLDataSourceImpl,
    private val dispatchers: CoroutineDispatchers,
) : GraphQLRepository {

    companion object {
        private const val TAG = "GraphQLRepositoryImpl"
    }

    /**
     * ApolloException goes to the Apollo-specific mapper; any other Throwable goes to the generic
     * one. That includes the plain Exception built from GraphQL error messages further down.
     */
    private fun Throwable.toBmxError(): BmxError =
        if (this is ApolloException) ErrorMapper.fromApolloException(this) else ErrorMapper.fromThrowable(this)

    override suspend fun fetchAllTenants(policy: FetchPolicy): Flow<Result<List<BmxTenant>>> {
        var accessPoint = graphQLDataSourceImpl.fetchAllTenants(
            policy = policy,
        )
        // catch only sees exceptions thrown upstream of it. After it emits the failure the flow
        // completes, so no later emission from the data source reaches the collector.
        return accessPoint
            .map { bmxBuilding ->
                Result.success(bmxBuilding)
            }
            .catch { throwable ->
                AppLogger.d(TAG, throwable.message ?: "Unknown error")
                AnalyticsTracker.trackError(TAG, throwable)
                // flowOn moves the data-source flow, the map and the catch onto dispatchers.io.
                // The collector keeps its own context.
                emit(Result.failure(throwable.toBmxError()))
            }.flowOn(dispatchers.io)
    }

    override suspend fun openAccessPoint(
        lockId: String,
        buildingId: String,
    ): Flow<Result<Boolean>> {
        val openAccessPointStatus = graphQLDataSourceImpl.fetchLockStatus(buildingId, lockId)
        return openAccessPointStatus
            .map { triggerStatus ->
                // A response carrying GraphQL errors is reported as a failure
                if (triggerStatus.hasErrors()) {
                    // The message is the first GraphQL error's message. It is null when errors is
                    // null or empty, so the BmxError may carry no message. Being a plain
                    // Exception, it is mapped through ErrorMapper.fromThrowable.
                    Result.failure<Boolean>(
                        Exception(triggerStatus.errors?.firstOrNull()?.message).toBmxError(),
                    )
                } else {
                    Result.success(true)
                }
            }
            .catch {
                // Unlike the fetch methods, trigger failures are only logged and not sent to
                // AnalyticsTracker.
                AppLogger.d(TAG, it.message ?: "Unknown Error")
                emit(Result.failure(it.toBmxError()))
            }.flowOn(dispatchers.io)
    }

    override suspend fun fetchAllAccessPoints(
        buildingIds: List<String>,
        policy: FetchPolicy,
    ): Flow<Result<List<BmxAccessPoint>>> {
        val jobPoint = graphQLDataSourceImpl.fetchAllAccessPoints(
            buildingIds = buildingIds,
            policy = policy,
        )
        return jobPoint
            .map { accessPoint ->
                Result.success(accessPoint)
            }
            .catch { throwable ->
                AppLogger.d(TAG, throwable.message ?: "Unknown error")
                AnalyticsTracker.trackError(TAG, throwable)
                emit(Result.failure(throwable.toBmxError()))
            }.flowOn(dispatchers.io)
    }

    override suspend fun fetchCardItems(
        buildingIds: List<String>,
        policy: FetchPolicy,
    ): Flow<Result<Triple<List<BmxAccessPoint>, List<BmxRemoteLock>, List<BmxSmartLock>>>> {
        return flow {
            // coroutineScope makes the three async calls children of this scope. If one query
            // throws, the others are cancelled and the exception leaves the flow block, reaching
            // the catch below.
            coroutineScope {
                // first() keeps only the first emission and cancels the rest of that flow, so
                // later updates under cache-then-network policies are not seen. It throws
                // NoSuchElementException if the flow completes without emitting.
                val accessPoint = async {
                    graphQLDataSourceImpl.fetchAllAccessPoints(
                        buildingIds = buildingIds,
                        policy = policy,
                    ).first()
                }
                val remoteLock = async {
                    graphQLDataSourceImpl.fetchAllRemoteLocks(
                        buildingIds = buildingIds,
                        policy = policy,
                    ).first()
                }
                val smartLock = async {
                    graphQLDataSourceImpl.fetchAllRalvaTia(
                        buildingIds = buildingIds,
                        policy = policy,
                    ).first()
                }
                // The three queries run concurrently, so waiting takes about as long as the
                // slowest query, not the sum of all three. Exactly one success value is emitted.
                val triple = Triple(accessPoint.await(), remoteLock.await(), smartLock.await())
                emit(
                    Result.success(triple),
                )
            }
        }.catch { throwable ->
            AppLogger.d(TAG, throwable.message ?: "Unknown error")
            AnalyticsTracker.trackError(TAG, throwable)
            emit(Result.failure(throwable.toBmxError()))
        }.flowOn(dispatchers.io)
    }

    override suspend fun callElevator(
        lockId: String,
        buildingId: String,
    ): Flow<Result<Boolean>> {
        // The lockId argument is passed as the deviceId of fetchDeviceStatus.
        val callElevatorStatus = graphQLDataSourceImpl.fetchDeviceStatus(
            buildingId = buildingId,
            deviceId = lockId,
        )
        return callElevatorStatus
            .map { triggerStatus ->
                // A response carrying GraphQL errors is reported as a failure
                if (triggerStatus.hasErrors()) {
                    Result.failure<Boolean>(
                        Exception(triggerStatus.errors?.firstOrNull()?.message).toBmxError(),
                    )
                } else {
                    Result.success(true)
                }
            }
            .catch {
                AppLogger.d(TAG, it.message ?: "Unknown Error")
                emit(Result.failure(it.toBmxError()))
            }.flowOn(dispatchers.io)
    }

    override suspend fun unlock(
        lockId: String,
        buildingId: String,
    ): Flow<Result<Boolean>> {
        val openLockStatus = graphQLDataSourceImpl.fetchLockStatus(buildingId, null, lockId)
        // Here GraphQL errors produce Result.success(false), not a failure as in openAccessPoint
        // and callElevator. Callers must check the boolean as well as the Result.
        return openLockStatus
            .map { triggerStatus ->
                Result.success(!triggerStatus.hasErrors())
            }
            .catch {
                AppLogger.d(TAG, it.message ?: "Unknown Error")
                emit(Result.failure(it.toBmxError()))
            }.flowOn(dispatchers.io)
    }

    /**
     * Same wrap-log-track pattern as fetchAllAccessPoints, but this method is declared here and
     * not as an override of GraphQLRepository.
     */
    suspend fun fetchAllRemoteLocks(
        buildingIds: List<String>,
        policy: FetchPolicy,
    ): Flow<Result<List<BmxRemoteLock>>> {
        val remoteLocks = graphQLDataSourceImpl.fetchAllRemoteLocks(
            buildingIds = buildingIds,
            policy = policy,
        )
        return remoteLocks
            .map { remoteLock ->
                Result.success(remoteLock)
            }
            .catch { throwable ->
                AppLogger.d(TAG, throwable.message ?: "Unknown error")
                AnalyticsTracker.trackError(TAG, throwable)
                emit(Result.failure(throwable.toBmxError()))
            }.flowOn(dispatchers.io)
    }

    /**
     * Emits every list the data source emits, each wrapped as success, and not only the first as
     * in fetchCardItems.
     */
    suspend fun fetchAllRalvaTia(
        buildingIds: List<String>,
        policy: FetchPolicy,
    ): Flow<Result<List<BmxSmartLock>>> {
        val ralvaTia = graphQLDataSourceImpl.fetchAllRalvaTia(
            buildingIds = buildingIds,
            policy = policy,
        )
        return ralvaTia
            .map { smartLock ->
                Result.success(smartLock)
            }
            .catch { throwable ->
                AppLogger.d(TAG, throwable.message ?: "Unknown error")
                AnalyticsTracker.trackError(TAG, throwable)
                emit(Result.failure(throwable.toBmxError()))
            }.flowOn(dispatchers.io)
    }
}
