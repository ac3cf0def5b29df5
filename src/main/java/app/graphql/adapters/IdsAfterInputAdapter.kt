/*
 * Writes the TenantRemoteLocksQuery variables as JSON: a required list of ids and an optional
 * after value. Reading the variables back is not supported and throws.
 */
package app.graphql.adapters

import app.graphql.operations3.TenantRemoteLocksQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.present

object IdsAfterInputAdapter : Adapter<TenantRemoteLocksQuery> {
    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
            TenantRemoteLocksQuery {
        // Variables are only ever serialized, so this adapter has no read path.
        throw IllegalStateException("Input type used in output position")
    }

    public override fun toJson(
        writer: JsonWriter,
        adapters: CustomScalarAdapters,
        `value`: TenantRemoteLocksQuery,
    ) {
        var __ids = value.ids
        writer.name("ids")
        // list() writes ids as a JSON array of strings. An empty list gives [].
        StringAdapter.list().toJson(writer, adapters, __ids)
        // Optional.Absent leaves the after key out, while Present(null) writes "after": null.
        if (value.after is Optional.Present) {
            var __after = value.after
            writer.name("after")
            NullableStringAdapter.present().toJson(writer, adapters, __after)
        }
    }
}
