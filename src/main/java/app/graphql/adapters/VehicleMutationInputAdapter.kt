/*
 * Writes the variables of UpdateVehicleMutation as fields of an object the caller has opened: an
 * optional clientMutationId, the required tenantId and vehicleId strings, and the vehicle input
 * object. fromJson always throws IllegalStateException, so this adapter only serializes.
 */
package app.graphql.adapters

import app.graphql.operations3.UpdateVehicleMutation
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.present
import app.gql.adapter.VehicleInputAdapter

object VehicleMutationInputAdapter : Adapter<UpdateVehicleMutation> {
    override fun fromJson(
        reader: JsonReader,
        customScalarAdapters: CustomScalarAdapters
    ): UpdateVehicleMutation {
        throw IllegalStateException("Input type used in output position")
    }

    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: UpdateVehicleMutation
    ) {
        // clientMutationId is emitted only when Present: Present(null) writes an explicit null,
        // and Absent writes nothing.
        if (value.clientMutationId is Optional.Present) {
            writer.name("clientMutationId")
            NullableStringAdapter.present()
                .toJson(writer, customScalarAdapters, value.clientMutationId as Optional.Present<String?>)
        }
        writer.name("tenantId")
        StringAdapter.toJson(writer, customScalarAdapters, value.tenantId)
        writer.name("vehicleId")
        StringAdapter.toJson(writer, customScalarAdapters, value.vehicleId)
        writer.name("vehicle")
        // obj() opens and closes the nested vehicle object around the fields VehicleInputAdapter
        // writes.
        VehicleInputAdapter.obj().toJson(writer, customScalarAdapters, value.vehicle)
    }
}
