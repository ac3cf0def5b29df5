/*
 * Reads and writes the top-level data of DeleteVehicleMutation, a single nullable deleteVehicle
 * object. Both directions hand the inner fields to ClientMutationIdAdapter5. The obj() wrapper
 * handles the surrounding braces, and nullable() maps a JSON null to a null deleteVehicle and
 * back.
 */
package app.graphql.adapters

import app.graphql.operations3.DeleteVehicleMutation
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

object DeleteVehicleDataAdapter : Adapter<DeleteVehicleMutation.Data> {
    override fun fromJson(
        reader: JsonReader,
        customScalarAdapters: CustomScalarAdapters
    ): DeleteVehicleMutation.Data {
        var deleteVehicle: DeleteVehicleMutation.DeleteVehicle? = null
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                // If the response has no deleteVehicle key at all, this branch never runs and the
                // field stays null, the same result as an explicit null.
                0 -> deleteVehicle = ClientMutationIdAdapter5.obj().nullable()
                    .fromJson(
                        reader,
                        customScalarAdapters
                    )
                else -> break
            }
        }
        return DeleteVehicleMutation.Data(
            deleteVehicle = deleteVehicle
        )
    }

    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: DeleteVehicleMutation.Data
    ) {
        writer.name("deleteVehicle")
        ClientMutationIdAdapter5.obj().nullable()
            .toJson(
                writer,
                customScalarAdapters,
                value.deleteVehicle
            )
    }

    private val RESPONSE_NAMES = listOf(
        "deleteVehicle"
    )
}
