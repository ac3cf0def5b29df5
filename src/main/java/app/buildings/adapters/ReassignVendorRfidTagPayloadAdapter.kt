/*
 * Reads and writes the top-level data of the reassign mutation, whose only field,
 * reassignVendorRfidTag, is delegated to ReassignClientMutationPayloadAdapter. The nested adapter
 * is wrapped in obj() to open and close its object, and in nullable() so that a JSON null maps to
 * a null field. The braces of this adapter's own object are left to whoever calls fromJson or
 * toJson.
 */
package app.buildings.adapters

import app.graphql.operations2.ReassignVendorRfidTagMutation.Data as Data2
import app.graphql.operations2.ReassignVendorRfidTagMutation.ReassignVendorRfidTag
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

object ReassignVendorRfidTagPayloadAdapter : Adapter<Data2> {
    override fun fromJson(
        reader: JsonReader,
        customScalarAdapters: CustomScalarAdapters,
    ): Data2 {
        var reassignVendorRfidTag: ReassignVendorRfidTag? = null
        // A missing key and an explicit null give the same result, a Data2 holding null.
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 ->
                    reassignVendorRfidTag =
                        ReassignClientMutationPayloadAdapter.obj().nullable().fromJson(reader, customScalarAdapters)
                else -> break
            }
        }

        return Data2(reassignVendorRfidTag)
    }

    fun write(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: Data2,
    ) {
        // The key is always emitted, so a null payload serializes as a JSON null rather than being
        // omitted.
        writer.name("reassignVendorRfidTag")
        ReassignClientMutationPayloadAdapter.obj().nullable().toJson(
            writer,
            customScalarAdapters,
            value.reassignVendorRfidTag,
        )
    }

    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: Data2,
    ) = write(writer, customScalarAdapters, value)

    private val RESPONSE_NAMES = listOf("reassignVendorRfidTag")
}
