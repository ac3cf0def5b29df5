/*
 * Wraps three GraphQL operations on an Apollo client: creating a virtual fob from a provisioning
 * blob, deleting fobs by user device ID, and listing the current user's Google devices one page at
 * a time. Each method moves to the IO dispatcher, builds its operation and runs it. It then turns
 * response errors, missing data or thrown exceptions into a failed Result. The class keeps no
 * state besides the client, so calls can come in any order.
 */
package com.elnorel.elnorel.data.repository

import app.bmx.GoogleDeviceInfo
import app.graphql.operations3.CreateVirtualFobMutation
import app.graphql.operations3.CurrentUserDevicesQuery
import app.graphql.operations3.DeleteVirtualFobMutation
import com.apollographql.apollo3.ApolloClient
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.cache.normalized.FetchPolicy
import com.apollographql.apollo3.cache.normalized.fetchPolicy
import analytics.events.toOptionalString
import logging3.AppLogger
import java.util.UUID
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Each method returns a Result instead of throwing, and logs GraphQL errors as warnings and
 * exceptions as errors. Cancellation is rethrown.
 */
class VirtualFobRepository(private val apolloClient: ApolloClient) {

    companion object {}

    suspend fun createVirtualFob(
        tenantId: String,
        deviceProvisioningBlob: String,
        userDeviceId: String,
        legacyUserDeviceId: String
    ): Result<String> = withContext(Dispatchers.IO) {
        // A new random clientMutationId is made on every call, so two calls with identical
        // arguments still carry different IDs.
        val mutation = CreateVirtualFobMutation(
            clientMutationId = Optional.presentIfNotNull(UUID.randomUUID().toString()),
            tenantId = Optional.present(tenantId),
            legacyUserDeviceId = legacyUserDeviceId.toOptionalString(),
            deviceProvisioningBlob = deviceProvisioningBlob,
            userDeviceId = userDeviceId.toOptionalString(),
        )
        try {
            val response = apolloClient.mutation(mutation).execute()
            // A null errors list counts as empty. Every error message is logged, but only the
            // first becomes the failure's message.
            val gqlErrors = response.errors?.map { it.message } ?: emptyList()
            if (gqlErrors.isNotEmpty()) {
                AppLogger.logger.logWarning("VirtualFobRepository", "CreateVirtualFob GraphQL errors: $gqlErrors")
                return@withContext Result.failure(Exception(gqlErrors.firstOrNull() ?: "Unknown error"))
            }
            // Data is read only after the error check, so a response that carries both errors and
            // data still fails. A null data object or a null reference gives a failure, never an
            // empty string.
            val refId = response.data?.createVirtualFob?.digitizationReference
            if (refId != null) Result.success(refId)
            else Result.failure(Exception("Create virtual fob returned no digitization reference"))
        } catch (e: CancellationException) {
            // CancellationException is itself an Exception, so this catch must come before the
            // general one or cancellation would become an ordinary failed Result.
            throw e
        } catch (e: Exception) {
            AppLogger.logger.logError("VirtualFobRepository", "Error creating virtual fob", e)
            Result.failure(e)
        }
    }

    suspend fun deleteVirtualFob(userDeviceIds: List<String>): Result<Unit> = withContext(Dispatchers.IO) {
        // An empty list succeeds at once and sends no request.
        if (userDeviceIds.isEmpty()) return@withContext Result.success(Unit)
        val mutation = DeleteVirtualFobMutation(
            clientMutationId = Optional.presentIfNotNull(UUID.randomUUID().toString()),
            userDeviceIds = userDeviceIds
        )
        try {
            val response = apolloClient.mutation(mutation).execute()
            val gqlErrors = response.errors?.map { it.message } ?: emptyList()
            if (gqlErrors.isNotEmpty()) {
                AppLogger.logger.logWarning("VirtualFobRepository", "DeleteVirtualFob GraphQL errors: $gqlErrors")
                return@withContext Result.failure(Exception(gqlErrors.firstOrNull() ?: "Unknown error"))
            }
            // The server can reject some IDs while accepting others. Any rejected entry fails the
            // whole call. For example, deleting [a, b] with failed = [b] returns a failure reading
            // "Failed to delete virtual fobs: b", even though a was deleted.
            val failed = response.data?.deleteVirtualFob?.failed ?: emptyList()
            if (failed.isNotEmpty()) {
                AppLogger.logger.logWarning("VirtualFobRepository", "DeleteVirtualFob some IDs failed: $failed")
                return@withContext Result.failure(Exception("Failed to delete virtual fobs: ${failed.joinToString()}"))
            }
            Result.success(Unit)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            AppLogger.logger.logError("VirtualFobRepository", "Error deleting virtual fob", e)
            Result.failure(e)
        }
    }

    suspend fun getCurrentUserGoogleDevices(): Result<List<GoogleDeviceInfo>> = withContext(Dispatchers.IO) {
        try {
            // Devices build up across pages. An error on any later page drops the pages already
            // collected and returns only the failure.
            val devices = mutableListOf<GoogleDeviceInfo>()
            var after: String? = null
            // Follows the page cursor until there is no next page
            while (true) {
                // The first request sends no cursor because after starts null. NetworkOnly skips
                // the normalized cache, so each call reflects the server's current device list.
                val response = apolloClient.query(
                    CurrentUserDevicesQuery(
                        after = Optional.presentIfNotNull(after),
                        first = Optional.present(50)
                    )
                ).fetchPolicy(FetchPolicy.NetworkOnly).execute()
                val gqlErrors = response.errors?.map { it.message } ?: emptyList()
                if (gqlErrors.isNotEmpty()) {
                    AppLogger.logger.logWarning("VirtualFobRepository", "CurrentUserDevices GraphQL errors: $gqlErrors")
                    return@withContext Result.failure(Exception(gqlErrors.firstOrNull() ?: "Unknown error"))
                }
                // A missing devices connection on any page fails the whole call, even when earlier
                // pages succeeded.
                val connection = response.data?.currentUser?.devices
                    ?: return@withContext Result.failure(Exception("No devices in response"))
                // Null nodes, nodes that are not Google devices, and Google devices without the
                // fragment are skipped without logging.
                connection.nodes?.filterNotNull()?.forEach { node ->
                    val googleDevice = node.onGoogleDevice ?: return@forEach
                    val frag = googleDevice.googleDeviceFragment ?: return@forEach
                    devices.add(
                        GoogleDeviceInfo(
                            id = frag.id,
                            active = frag.active,
                            createdAt = frag.createdAt?.toString(),
                            virtualFobId = frag.virtualFob?.id,
                        )
                    )
                }
                val pageInfo = connection.pageInfo.pageInfoFragment
                // The loop stops when hasNextPage is false or the end cursor is null. If the
                // server fills each page to 50, then 120 devices take three requests returning 50,
                // 50 and 20.
                after = if (pageInfo.hasNextPage) pageInfo.endCursor else null
                if (after == null) break
            }
            Result.success(devices)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            AppLogger.logger.logError("VirtualFobRepository", "Error fetching current user Google devices", e)
            Result.failure(e)
        }
    }
}
