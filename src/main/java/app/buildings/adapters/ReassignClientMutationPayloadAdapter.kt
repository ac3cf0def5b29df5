/*
 * Converts the reassignVendorRfidTag payload, a single nullable clientMutationId, between JSON and
 * ReassignVendorRfidTag. It is nested under ReassignVendorRfidTagPayloadAdapter through
 * obj().nullable(). fromJson collects the field from an object that wrapper has already opened and
 * gives null when the key is missing. write always emits the key, null or not.
 */
package app.buildings.adapters

import app.graphql.operations2.ReassignVendorRfidTagMutation.ReassignVendorRfidTag
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object ReassignClientMutationPayloadAdapter : Adapter<ReassignVendorRfidTag> {
    override fun fromJson(
        reader: JsonReader,
        customScalarAdapters: CustomScalarAdapters,
    ): ReassignVendorRfidTag {
        var clientMutationId: String? = null
        // Stops at the first selectName result other than index 0, which corresponds to
        // clientMutationId in RESPONSE_NAMES.
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 ->
                    clientMutationId =
                        NullableStringAdapter.fromJson(
                            reader,
                            customScalarAdapters
                        )
                else -> break
            }
        }

        return ReassignVendorRfidTag(clientMutationId)
    }

    fun write(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: ReassignVendorRfidTag,
    ) {
        writer.name("clientMutationId")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.clientMutationId)
    }

    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: ReassignVendorRfidTag,
    ) = write(writer, customScalarAdapters, value)

    private val RESPONSE_NAMES = listOf("clientMutationId")
}
