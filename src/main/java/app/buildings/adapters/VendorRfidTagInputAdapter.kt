/*
 * Writes the variables of BlockVendorRfidTagMutation: vendorRfidTagId and tenantId as required
 * strings, then clientMutationId only when it is Optional.Present. Reading these variables is
 * rejected with IllegalStateException. write adds no object braces and leaves them to the caller.
 */
package app.buildings.adapters

import app.graphql.operations2.BlockVendorRfidTagMutation
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.present

object VendorRfidTagInputAdapter : Adapter<BlockVendorRfidTagMutation> {
    override fun fromJson(
        reader: JsonReader,
        customScalarAdapters: CustomScalarAdapters,
    ): BlockVendorRfidTagMutation {
        throw IllegalStateException("Input type used in output position")
    }

    fun write(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: BlockVendorRfidTagMutation,
    ) {
        // The required keys come first in a fixed order, and StringAdapter writes them as non-null
        // strings.
        writer.name("vendorRfidTagId")
        StringAdapter.toJson(writer, customScalarAdapters, value.vendorRfidTagId)
        writer.name("tenantId")
        StringAdapter.toJson(writer, customScalarAdapters, value.tenantId)
        // An Absent clientMutationId omits the key, while Present(null) writes it with a JSON
        // null.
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
        value: BlockVendorRfidTagMutation,
    ) = write(writer, customScalarAdapters, value)
}
