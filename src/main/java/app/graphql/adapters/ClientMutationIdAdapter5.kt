/*
 * Converts the deleteVehicle payload between JSON and DeleteVehicleMutation.DeleteVehicle, whose
 * only field is a nullable clientMutationId. DeleteVehicleDataAdapter reaches it through
 * obj().nullable(), which opens and closes the JSON object, so these methods see only the fields
 * inside it.
 */
package app.graphql.adapters

import app.graphql.operations3.DeleteVehicleMutation
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object ClientMutationIdAdapter5 : Adapter<DeleteVehicleMutation.DeleteVehicle> {
    override fun fromJson(
        reader: JsonReader,
        customScalarAdapters: CustomScalarAdapters
    ): DeleteVehicleMutation.DeleteVehicle {
        var clientMutationId: String? = null
        while (true) {
            // selectName skips field names not in RESPONSE_NAMES and returns an index outside the
            // list once none remain, which ends the loop through else; a missing or null
            // clientMutationId leaves the value null.
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> clientMutationId = NullableStringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        return DeleteVehicleMutation.DeleteVehicle(
            clientMutationId = clientMutationId
        )
    }

    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: DeleteVehicleMutation.DeleteVehicle
    ) {
        writer.name("clientMutationId")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.clientMutationId)
    }

    private val RESPONSE_NAMES = listOf(
        "clientMutationId"
    )
}
