/*
 * Writes the variables of FetchLornenoAccessCodesMutation as JSON name and value pairs into an
 * object that the caller opens and closes; reading is refused. The required tenantId is always
 * written, and clientMutationId only when it is Optional.Present. An Absent value therefore leaves
 * the key out, while Present(null) writes an explicit null.
 */
package app.buildings.adapters

import app.graphql.operations2.FetchLornenoAccessCodesMutation
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.present

object TenantInputAdapter : Adapter<FetchLornenoAccessCodesMutation> {
    override fun fromJson(
        reader: JsonReader,
        customScalarAdapters: CustomScalarAdapters,
    ): FetchLornenoAccessCodesMutation {
        // Parsing variables back is not supported, and any call fails with IllegalStateException.
        throw IllegalStateException("Input type used in output position")
    }

    fun write(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: FetchLornenoAccessCodesMutation,
    ) {
        writer.name("tenantId")
        StringAdapter.toJson(writer, customScalarAdapters, value.tenantId)

        if (value.clientMutationId is Optional.Present) {
            writer.name("clientMutationId")
            NullableStringAdapter.present().toJson(
                writer,
                customScalarAdapters,
                value.clientMutationId,
            )
        }
    }

    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: FetchLornenoAccessCodesMutation,
    ) = write(writer, customScalarAdapters, value)
}
