/*
 * Serialises the variables of the tenant door-releases query: the required tenantIds string list
 * and an optional after value that is written only when present. Reading is unsupported and
 * throws.
 */
package app.graphql.adapters

import app.graphql.operations3.TenantDoorReleasesQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.present

public object TenantIdsInputAdapter : Adapter<TenantDoorReleasesQuery> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      TenantDoorReleasesQuery {
    throw IllegalStateException("Input type used in output position")
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: TenantDoorReleasesQuery,
  ) {
    writer.name("tenantIds")
    // Every element goes through StringAdapter, so the list carries no null entries; an empty list
    // is still written as [].
    StringAdapter.list().toJson(writer, customScalarAdapters, value.tenantIds)
    // Absent omits the key; Present(null) writes after as null.
    if (value.after is Optional.Present) {
      writer.name("after")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.after)
    }
  }
}
