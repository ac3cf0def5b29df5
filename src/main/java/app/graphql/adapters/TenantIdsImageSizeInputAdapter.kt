/*
 * Writes the variables of TenantMessagesQuery into an object the caller opened: tenantIds as a
 * JSON array of non-null strings, then the optional imageSize and after. fromJson throws
 * IllegalStateException on every call.
 */
package app.graphql.adapters

import app.graphql.operations3.TenantMessagesQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.present

object TenantIdsImageSizeInputAdapter : Adapter<TenantMessagesQuery> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): TenantMessagesQuery {
        throw IllegalStateException("Input type used in output position")
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: TenantMessagesQuery) {
        writer.name("tenantIds")
        StringAdapter.list().toJson(writer, customScalarAdapters, value.tenantIds)
        // An Optional.Absent value leaves the key out of the output entirely, whereas
        // Optional.Present(null) writes "imageSize": null. This keeps absence and an explicit null
        // distinct in the JSON.
        if (value.imageSize is Optional.Present) {
            writer.name("imageSize")
            NullableStringAdapter.present()
                .toJson(writer, customScalarAdapters, value.imageSize as Optional.Present<String?>)
        }
        // after follows the same rule, e.g. Optional.Present("abc") writes "after": "abc" and
        // Absent writes nothing.
        if (value.after is Optional.Present) {
            writer.name("after")
            NullableStringAdapter.present()
                .toJson(writer, customScalarAdapters, value.after as Optional.Present<String?>)
        }
    }
}
