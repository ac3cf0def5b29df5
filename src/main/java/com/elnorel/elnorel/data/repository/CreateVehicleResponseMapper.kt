/*
 * Turns a create-vehicle response into a result, favouring error codes in the payload over general
 * response errors.
 */
package com.elnorel.elnorel.data.repository

import com.apollographql.apollo3.api.ApolloResponse
import app.graphql.operations3.CreateVehicleMutation

internal fun mapCreateVehicleResponse(response: ApolloResponse<*>, repository: VehicleRepository): Result<Unit> {
    // Null data gives an empty code list, so only the response errors decide.
    val data = response.data as CreateVehicleMutation.CreateVehicleResponseData?
    val payloadErrorCodes = data?.createVehicle?.errors?.mapNotNull { it.code } ?: emptyList()
    // The branch order matters: a payload error code wins even when response errors are also
    // present.
    return when {
        payloadErrorCodes.isNotEmpty() ->
            Result.failure(VehicleErrorException(repository.mapVehicleErrors(payloadErrorCodes)))

        !response.errors.isNullOrEmpty() ->
            Result.failure(VehicleErrorException(VehicleError.UNKNOWN))

        else -> Result.success(Unit)
    }
}
