/*
 * Serializes the variables of GetTenantsFobsQuery into JSON; it is never used for parsing, and
 * fromJson always throws IllegalStateException.
 */
package app.buildings.adapters

import app.graphql.operations2.GetTenantsFobsQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.present

internal object TenantPageInputAdapter : Adapter<GetTenantsFobsQuery> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      GetTenantsFobsQuery {
    throw IllegalStateException("Input type used in output position")
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`:
      GetTenantsFobsQuery) {
    // tenantId is a plain String and is written every time.
    writer.name("tenantId")
    StringAdapter.toJson(writer, customScalarAdapters, value.tenantId)
    // Optional.Absent leaves the after key out entirely, while Present(null) writes after as null,
    // so an omitted cursor and an explicit null give different JSON.
    if (value.after is Optional.Present) {
      writer.name("after")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters,
          value.after)
    }
  }
}
