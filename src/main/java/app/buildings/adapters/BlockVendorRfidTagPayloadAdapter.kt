/*
 * Reads and writes the top-level data of the BlockVendorRfidTag mutation, a single nullable
 * blockVendorRfidTag field whose contents ClientMutationPayloadAdapter handles. fromJson loops
 * over the keys of an object the caller has already opened, and toJson delegates to write, which
 * emits the one key and its value. The nested adapter is wrapped in obj() so it gets its own begin
 * and end of object, and in nullable() so a JSON null yields null.
 */
package app.buildings.adapters

import app.graphql.operations2.BlockVendorRfidTagMutation.Data as BlockVendorRfidTagData
import app.graphql.operations2.BlockVendorRfidTagMutation.Data.BlockVendorRfidTag as BlockVendorRfidTagPayload
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

object BlockVendorRfidTagPayloadAdapter : Adapter<BlockVendorRfidTagData> {
    override fun fromJson(
        reader: JsonReader,
        customScalarAdapters: CustomScalarAdapters,
    ): BlockVendorRfidTagData {
        var blockVendorRfidTag: BlockVendorRfidTagPayload? = null
        // A missing blockVendorRfidTag key leaves the field null, the same result as an explicit
        // JSON null.
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 ->
                    blockVendorRfidTag =
                        ClientMutationPayloadAdapter.obj().nullable().fromJson(reader, customScalarAdapters)
                else -> break
            }
        }

        return BlockVendorRfidTagData(blockVendorRfidTag)
    }

    fun write(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: BlockVendorRfidTagData,
    ) {
        writer.name("blockVendorRfidTag")
        ClientMutationPayloadAdapter.obj().nullable().toJson(
            writer,
            customScalarAdapters,
            value.blockVendorRfidTag,
        )
    }

    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: BlockVendorRfidTagData,
    ) = write(writer, customScalarAdapters, value)

    /**
     * Index 0 in the when above refers to this single entry.
     */
    private val RESPONSE_NAMES = listOf("blockVendorRfidTag")
}
