/*
 * Manages a tenant's vehicles. GraphQL reads cover LPR settings, the paged vehicle list and plate
 * issuers, GraphQL mutations create, update and delete vehicles, and a REST call returns vehicle
 * makes. Every method returns a Result instead of throwing, and the methods that log failures
 * rethrow CancellationException so coroutine cancellation still propagates. Each mutation gets a
 * fresh random UUID as its first, optional argument. Create and update turn server error codes
 * into a VehicleError name carried as the failure message.
 */
package com.elnorel.elnorel.data.repository

import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.cache.normalized.FetchPolicy
import com.elnorel.elnorel.data.retrofit_api.VehicleApi
import com.elnorel.elnorel.model.dto.Vehicle
import com.elnorel.elnorel.model.dto.VehicleMake
import com.elnorel.elnorel.network.graphql.GraphQLApolloClient
import com.elnorel.gql.denizen.type.VehicleErrorCodeEnum
import app.bmx.LprSettings
import app.graphql.operations3.CreateVehicleMutation
import app.graphql.operations3.DeleteVehicleMutation
import app.graphql.operations3.LicensePlateIssuersQuery
import app.graphql.operations3.TenantLprSettingsQuery
import app.graphql.operations3.TenantVehiclesQuery
import app.graphql.operations3.UpdateVehicleMutation
import app.gql.fragments.VehicleFragment
import app.graphql.schema.VehicleInput
import analytics.events.toOptionalString
import logging3.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.single
import java.util.UUID
import java.util.concurrent.CancellationException

class VehicleRepository(
    private val apolloClient: GraphQLApolloClient,
    private val vehicleApi: VehicleApi
) {
    /**
     * Takes the first emission that holds a tenant node. Emissions without data are skipped by
     * mapNotNull, and if none arrives, first() throws NoSuchElementException, which becomes a
     * failed Result.
     */
    suspend fun fetchTenantLPRSettings(
        tenantId: String, fetchPolicy: FetchPolicy = FetchPolicy.NetworkFirst,
    ): Result<LprSettings> = withContext(Dispatchers.IO) {
        runCatching {
            val query = TenantLprSettingsQuery(ids = listOf(tenantId))
            val settings = apolloClient.fetch(query, fetchPolicy)
                .map { it.data?.nodes?.firstOrNull()?.onTenant }
                .mapNotNull { it }
                .first()
            // A missing tool limit is reported as 0. The two enabled flags are passed through as
            // the server returned them.
            LprSettings(
                vehicleAccessToolLimit = settings.vehicleAccessToolLimit ?: 0,
                vehicleAccessToolsEnabled = settings.vehicleAccessToolsEnabled,
                vehicleVisitorPassesEnabled = settings.vehicleVisitorPassesEnabled
            ).also {
                AppLogger.getInstance().debug("VehicleRepository", "Fetched LPR settings for tenantId=$tenantId: $it")
            }
        }.onFailure {
            // Rethrowing here lets cancellation escape withContext instead of being logged and
            // returned as a failure.
            if (it is CancellationException) throw it
            AppLogger.getInstance().error("VehicleRepository", "Error fetching tenant LPR settings (tenantId=$tenantId)", it)
        }
    }

    /**
     * The UUID is generated per call, so calling again sends a different value. Blank or empty
     * strings for type, make, model and color go through toOptionalString before reaching
     * VehicleInput.
     */
    suspend fun createVehicle(
        tenantId: String,
        licensePlateNumber: String,
        licensePlateIssuerId: String,
        make: String,
        model: String,
        type: String,
        color: String
    ): Result<Vehicle> = withContext(Dispatchers.IO) {
        runCatching {
            val mutation = CreateVehicleMutation(
                Optional.presentIfNotNull(UUID.randomUUID().toString()), tenantId,
                VehicleInput(licensePlateNumber, licensePlateIssuerId, type.toOptionalString(), make.toOptionalString(), model.toOptionalString(), color.toOptionalString())
            )
            // Only the first response of the mutation flow is read.
            val payload = apolloClient.perform(mutation).first().data?.createVehicle
            // With no vehicle in the payload, error() throws IllegalStateException whose message
            // is the VehicleError name, which runCatching turns into a failure. For example, codes
            // [too_long] give "INVALID_LICENSE_PLATE", and a null payload gives "UNKNOWN".
            payload?.vehicle?.vehicleFragment?.toVehicle()
                ?: error(payload?.errors.orEmpty().mapNotNull { it.code }.toVehicleError().name)
        }
    }

    /**
     * Same flow as createVehicle, but it also names the vehicle to change by vehicleId.
     */
    suspend fun updateVehicle(
        tenantId: String,
        vehicleId: String,
        licensePlateNumber: String,
        licensePlateIssuerId: String,
        make: String,
        model: String,
        type: String,
        color: String
    ): Result<Vehicle> = withContext(Dispatchers.IO) {
        runCatching {
            val mutation = UpdateVehicleMutation(
                Optional.presentIfNotNull(UUID.randomUUID().toString()), tenantId, vehicleId,
                VehicleInput(licensePlateNumber, licensePlateIssuerId, type.toOptionalString(), make.toOptionalString(), model.toOptionalString(), color.toOptionalString())
            )
            val payload = apolloClient.perform(mutation).first().data?.updateVehicle
            payload?.vehicle?.vehicleFragment?.toVehicle()
                ?: error(payload?.errors.orEmpty().mapNotNull { it.code }.toVehicleError().name)
        }
    }

    suspend fun deleteVehicle(
        tenantId: String,
        vehicleId: String,
    ): Result<Unit> = withContext(Dispatchers.IO) {
        val mutation = DeleteVehicleMutation(
            Optional.presentIfNotNull(UUID.randomUUID().toString()),
            tenantId,
            vehicleId,
        )
        // The map turns the response's GraphQL errors (the mutation selects no error codes) into a
        // failed Result without throwing. Only thrown errors reach catch below.
        apolloClient.perform(mutation)
            .map { response ->
                val errors = response.errors.orEmpty()
                // Success depends only on the response-level error list, not on the returned data.
                if (errors.isEmpty()) {
                    Result.success(Unit)
                } else {
                    Result.failure(
                        IllegalStateException(
                            "Failed to delete vehicle (vehicleId=$vehicleId): ${errors.joinToString { it.message }}"
                        )
                    )
                }
            }
            .catch {
                if (it is CancellationException) throw it
                AppLogger.getInstance().error("VehicleRepository", "Failed to delete vehicle (vehicleId=$vehicleId)", it)
                // Emitting a failure keeps exactly one element in the flow. single() below throws
                // if the flow ends with none or more than one.
                emit(Result.failure(it))
            }
            .single()
    }

    /**
     * Pages through the tenant's vehicles with a cursor and defaults to CacheAndNetwork. A null
     * cursor becomes Optional.Absent, so the query is built without an after argument.
     */
    suspend fun fetchTenantVehicles(
        tenantId: String, fetchPolicy: FetchPolicy = FetchPolicy.CacheAndNetwork
    ): Result<List<Vehicle>> = withContext(Dispatchers.IO) {
        runCatching {
            apolloClient.fetchAllPages(
                buildRequest = { after ->
                    TenantVehiclesQuery(
                        ids = listOf(tenantId),
                        after = Optional.presentIfNotNull(after)
                    )
                },
                extractPageData = { data ->
                    data.nodes.firstOrNull()?.onTenant?.let { tenant ->
                        val pageInfo = tenant.vehicles?.pageInfo?.pageInfoFragment

                        // Null nodes and nodes without a vehicle fragment are dropped. A page with
                        // no vehicles connection contributes an empty list and a null pageInfo.
                        val vehicles = tenant.vehicles?.nodes?.mapNotNull {
                            it?.vehicleFragment?.toVehicle()
                        } ?: emptyList()

                        // Each page yields its vehicles paired with its page info, for
                        // fetchAllPages to use.
                        vehicles to pageInfo
                    } ?: throw IllegalStateException("Tenant not found for id=$tenantId")
                },
                fetchPolicy = fetchPolicy
            )
        }.onFailure {
            if (it is CancellationException) throw it
            AppLogger.getInstance().error("VehicleRepository", "Error fetching tenant vehicles (tenantId=$tenantId)", it)
        }
    }

    /**
     * Uses try/catch instead of runCatching but has the same outcome: cancellation is rethrown,
     * and any other exception is logged and returned as a failure. Under CacheAndNetwork, the
     * first response carrying data, cached or from the network, is returned.
     */
    suspend fun getVehicleIssuers(): Result<List<Vehicle.LicensePlateIssuer>> = withContext(Dispatchers.IO) {
        try {
            Result.success(
                apolloClient.fetch(LicensePlateIssuersQuery(), FetchPolicy.CacheAndNetwork)
                    .mapNotNull { response ->
                        response.data?.licensePlateIssuers?.map { it.toLicensePlateIssuer() }
                    }
                    .first()
            )
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            AppLogger.getInstance().error("VehicleRepository", "Error fetching vehicle issuers", e)
            Result.failure(e)
        }
    }

    /**
     * Unlike the other methods, this one runs in the caller's context, does not log, and wraps
     * every exception from the REST call into the Result.
     */
    suspend fun getVehicleMakes(): Result<List<VehicleMake>> = runCatching {
        vehicleApi.getVehicleMakes()
    }

    /**
     * Maps a query issuer to the model's issuer type field by field.
     */
    private fun LicensePlateIssuersQuery.LicensePlateIssuer.toLicensePlateIssuer(): Vehicle.LicensePlateIssuer {
        return Vehicle.LicensePlateIssuer(id, name, country)
    }

    /**
     * Maps the shared vehicle fragment to the model. It is used by create, update and the paged
     * list, so all three return Vehicle objects built the same way.
     */
    private fun VehicleFragment.toVehicle(): Vehicle =
        Vehicle(
            id = id,
            licensePlateNumber = licensePlateNumber,
            issuer = Vehicle.LicensePlateIssuer(
                id = licensePlateIssuer.id,
                name = licensePlateIssuer.name,
                country = licensePlateIssuer.country
            ),
            make = make,
            model = model,
            type = type,
            color = color,
        )

    /**
     * Checks run in priority order, so [too_long, taken] gives DUPLICATE_LICENSE_PLATE. An empty
     * list, or one with only unlisted codes, gives UNKNOWN.
     */
    private fun List<VehicleErrorCodeEnum>.toVehicleError(): VehicleError = when {
        any { it == VehicleErrorCodeEnum.taken } -> VehicleError.DUPLICATE_LICENSE_PLATE
        any { it == VehicleErrorCodeEnum.too_many_vehicles } -> VehicleError.TOO_MANY_VEHICLES
        // invalid, too_long and blank all fold into the single INVALID_LICENSE_PLATE error.
        any { it == VehicleErrorCodeEnum.invalid || it == VehicleErrorCodeEnum.too_long || it == VehicleErrorCodeEnum.blank } -> VehicleError.INVALID_LICENSE_PLATE
        else -> VehicleError.UNKNOWN
    }

    companion object
}
