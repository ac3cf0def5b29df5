/*
 * Builds a create-vehicle mutation from plain strings, runs it through the repository's Apollo
 * client, and turns each response into a success or failure result. Mapping is done by
 * mapCreateVehicleResponse and thrown errors by emitCreateVehicleError, so the returned flow
 * delivers failures as values.
 */
package com.elnorel.elnorel.data.repository

import com.apollographql.apollo3.api.Optional
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.map
import logging3.AppLogger
import app.graphql.operations3.CreateVehicleMutation
import analytics.events.toOptionalString
import app.graphql.schema.VehicleInput

fun createVehicleFlow(
    repository: VehicleRepository,
    tenantId: String,
    licensePlateNumber: String,
    licensePlateIssuerId: String,
    type: String,
    make: String,
    model: String,
    color: String,
): Flow<Result<Unit>> {
    AppLogger.logger().info("VehicleRepository", "Create vehicle for tenantId: $tenantId")

    // A new random ID is made on each call, so every call sends a different client mutation ID.
    val clientMutationId = UUID.randomUUID().toString()

    // The mutation is built when this function is called, not when the flow is collected.
    val mutation = CreateVehicleMutation(
        clientMutationId = Optional.presentIfNotNull(clientMutationId),
        tenantId = tenantId,
        vehicle = VehicleInput(
            licensePlateNumber = licensePlateNumber,
            licensePlateIssuerId = licensePlateIssuerId,
            type = type.toOptionalString(),
            make = make.toOptionalString(),
            model = model.toOptionalString(),
            color = color.toOptionalString(),
        ),
    )

    // catch sits after map, so exceptions from the request and from the mapping both become
    // emitted failures.
    return repository.apolloClient
        .executeMutation(mutation)
        .map { response ->
            mapCreateVehicleResponse(response, repository)
        }
        .catch { throwable -> emitCreateVehicleError(throwable) }
}
