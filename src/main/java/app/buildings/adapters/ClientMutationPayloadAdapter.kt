/*
 * Maps the blockVendorRfidTag payload object, which carries only a nullable clientMutationId
 * string, to and from JSON. BlockVendorRfidTagPayloadAdapter uses it through obj().nullable(), so
 * its own methods handle only the fields between the braces. toJson and write emit
 * clientMutationId even when it is null.
 */
package app.buildings.adapters

import app.graphql.operations2.BlockVendorRfidTagMutation.Data.BlockVendorRfidTag as BlockVendorRfidTagPayload
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object ClientMutationPayloadAdapter : Adapter<BlockVendorRfidTagPayload> {
    override fun fromJson(
        reader: JsonReader,
        customScalarAdapters: CustomScalarAdapters,
    ): BlockVendorRfidTagPayload {
        var clientMutationId: String? = null
        // The loop stops on the first selectName result other than 0, and a missing key yields a
        // null clientMutationId.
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

        return BlockVendorRfidTagPayload(clientMutationId)
    }

    fun write(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: BlockVendorRfidTagPayload,
    ) {
        writer.name("clientMutationId")
        NullableStringAdapter.toJson(writer, customScalarAdapters, value.clientMutationId)
    }

    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: BlockVendorRfidTagPayload,
    ) = write(writer, customScalarAdapters, value)

    private val RESPONSE_NAMES = listOf("clientMutationId")
}
