/*
 * Serializes the variables of TenantDorneLorQuery into JSON, while fromJson always throws an
 * IllegalStateException. toJson writes only the field names and values, so the caller is
 * responsible for the surrounding object.
 */
package app.graphql.adapters

import app.graphql.operations3.TenantDorneLorQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.present

object TenantQueryInputAdapter : Adapter<TenantDorneLorQuery> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): TenantDorneLorQuery {
    throw IllegalStateException("Input type used in output position")
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: TenantDorneLorQuery) {
    // tenantIds is always written, as an array of non-null strings.
    writer.name("tenantIds")
    StringAdapter.list().toJson(writer, customScalarAdapters, value.tenantIds)
    // after is written only when present. Optional.Absent leaves the key out,
    // Optional.Present(null) writes "after": null, and Optional.Present("x") writes "after": "x".
    // present() unwraps the Optional before NullableStringAdapter writes the value.
    if (value.after is Optional.Present) {
      writer.name("after")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters,
          value.after)
    }
  }
}
