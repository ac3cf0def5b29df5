/*
 * Writes the variables of TenantAmenitiesQuery into an object the caller opened: tenantIds as an
 * array of non-null strings, then after only when it is present. Reading throws
 * IllegalStateException every time.
 */
package app.graphql.adapters

import app.graphql.operations3.TenantAmenitiesQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.present

object TenantIdsInputAdapter2 : Adapter<TenantAmenitiesQuery> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): TenantAmenitiesQuery {
        throw IllegalStateException("Input type used in output position")
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: TenantAmenitiesQuery) {
        writer.name("tenantIds")
        StringAdapter.list().toJson(writer, customScalarAdapters, value.tenantIds)
        // An absent after adds no key, while Optional.Present(null) writes "after": null, keeping
        // the two cases apart in the JSON.
        if (value.after is Optional.Present) {
            writer.name("after")
            NullableStringAdapter.present()
                .toJson(writer, customScalarAdapters, value.after as Optional.Present<String?>)
        }
    }
}
