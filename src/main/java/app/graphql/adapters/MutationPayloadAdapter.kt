/*
 * Reads and writes the CreateVehicleMutation payload, which has the fields clientMutationId,
 * errors and vehicle. fromJson loops over the object's keys, sends each key to its own adapter by
 * its index in RESPONSE_NAMES, and builds CreatePayload once no key matches. toJson writes all
 * three fields in a fixed order, and it writes nulls too.
 */
package app.graphql.adapters

import app.graphql.operations3.CreateVehicleMutation
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

object MutationPayloadAdapter : Adapter<CreateVehicleMutation.CreatePayload> {
    private val RESPONSE_NAMES = listOf("clientMutationId", "errors", "vehicle")

    override fun fromJson(
        reader: JsonReader,
        customScalarAdapters: CustomScalarAdapters
    ): CreateVehicleMutation.CreatePayload {
        // Each local starts as null, so a key missing from the response can still be detected
        // after the loop.
        var clientMutationId: String? = null
        var errors: List<CreateVehicleMutation.VehicleError2>? = null
        var vehicle: CreateVehicleMutation.VehicleItem? = null

        while (true) {
            // Indexes 0, 1 and 2 follow the order of RESPONSE_NAMES. Reordering that list without
            // updating these branches would send values to the wrong adapter.
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> clientMutationId = NullableStringAdapter.fromJson(
                    reader,
                    customScalarAdapters
                )

                1 -> errors = VehicleErrorAdapter.obj().list().fromJson(
                    reader,
                    customScalarAdapters
                )

                // vehicle may be null. It uses the buffered object wrapper obj(true), unlike the
                // plain obj() used for each error.
                2 -> vehicle = ConnectionNodeAdapter.obj(true).nullable().fromJson(
                    reader,
                    customScalarAdapters
                )

                else -> break
            }
        }

        // Only errors is mandatory. clientMutationId and vehicle may stay null, but a missing
        // errors key makes !! throw.
        return CreateVehicleMutation.CreatePayload(
            clientMutationId = clientMutationId,
            errors = errors!!,
            vehicle = vehicle
        )
    }

    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: CreateVehicleMutation.CreatePayload
    ) {
        writer.name("clientMutationId")
        NullableStringAdapter.toJson(
            writer,
            customScalarAdapters,
            value.clientMutationId
        )
        writer.name("errors")
        VehicleErrorAdapter.obj().list().toJson(
            writer,
            customScalarAdapters,
            value.errors
        )
        writer.name("vehicle")
        ConnectionNodeAdapter.obj(true).nullable().toJson(
            writer,
            customScalarAdapters,
            value.vehicle
        )
    }
}
