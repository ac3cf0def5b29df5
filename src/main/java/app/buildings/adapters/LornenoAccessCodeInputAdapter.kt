/*
 * Serializes the variables of ReassignVendorRfidTagMutation as JSON name and value pairs; the type
 * is only written, never read. write emits tenantId, identifier and brand unconditionally, then
 * clientMutationId only when it is Optional.Present, and toJson delegates to write. No beginObject
 * or endObject call appears here, so the caller must open and close the object.
 */
package app.buildings.adapters

import app.graphql.operations2.ReassignVendorRfidTagMutation
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.present

object LornenoAccessCodeInputAdapter : Adapter<ReassignVendorRfidTagMutation> {
    override fun fromJson(
        reader: JsonReader,
        customScalarAdapters: CustomScalarAdapters,
    ): ReassignVendorRfidTagMutation {
        // Variables are sent, not parsed, so any call here fails immediately with this exception.
        throw IllegalStateException("Input type used in output position")
    }

    fun write(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: ReassignVendorRfidTagMutation,
    ) {
        writer.name("tenantId")
        StringAdapter.toJson(writer, customScalarAdapters, value.tenantId)
        writer.name("identifier")
        StringAdapter.toJson(writer, customScalarAdapters, value.identifier)
        writer.name("brand")
        StringAdapter.toJson(writer, customScalarAdapters, value.brand)

        // Absent leaves the key out entirely, while Present(null) still writes the key with a JSON
        // null, so the two cases produce different JSON.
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
        value: ReassignVendorRfidTagMutation,
    ) = write(writer, customScalarAdapters, value)
}
