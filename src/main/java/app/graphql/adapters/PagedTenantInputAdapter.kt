/*
 * Writes the variables of TenantCallsQuery as JSON fields: a required tenantIds list, then the
 * optional strings imageSize and after. Decoding is not supported and throws. Absent optionals are
 * left out, and present ones are written even when their value is null.
 */
package app.graphql.adapters

import app.graphql.operations3.TenantCallsQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.present

object PagedTenantInputAdapter : Adapter<TenantCallsQuery> {
    override fun fromJson(
        reader: JsonReader,
        customScalarAdapters: CustomScalarAdapters
    ): TenantCallsQuery {
        throw IllegalStateException("Input type used in output position")
    }

    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: TenantCallsQuery
    ) {
        writer.name("tenantIds")
        // Each id is written as a non-null string inside a JSON array. The key is always present,
        // and an empty list yields [].
        StringAdapter.list().toJson(
            writer,
            customScalarAdapters,
            value.tenantIds
        )

        if (value.imageSize is Optional.Present) {
            writer.name("imageSize")
            NullableStringAdapter.present().toJson(
                writer,
                customScalarAdapters,
                value.imageSize
            )
        }

        // As with imageSize, Absent omits the key and Present(value) writes the value, so
        // Present(null) sends an explicit null.
        if (value.after is Optional.Present) {
            writer.name("after")
            NullableStringAdapter.present().toJson(
                writer,
                customScalarAdapters,
                value.after
            )
        }
    }
}
