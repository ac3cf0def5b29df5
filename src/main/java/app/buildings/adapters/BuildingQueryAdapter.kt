/*
 * Serialises the query's variables to JSON. The type is only ever written, never parsed, so
 * fromJson always throws.
 */
package app.buildings.adapters

import app.graphql.operations2.GetBuildingsTenantsQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.present

object BuildingQueryAdapter: Adapter<GetBuildingsTenantsQuery> {

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetBuildingsTenantsQuery {
    throw IllegalStateException("Input type used in output position")
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetBuildingsTenantsQuery) {
    writer.name("buildingId")
    StringAdapter.toJson(writer, customScalarAdapters, value.buildingId)

// buildingId is always written, while after follows Optional rules: Present("c1") writes "after":
// "c1", Present(null) writes "after": null, and Absent leaves the key out entirely.
if (value.after is Optional.Present) {
  writer.name("after")
  // present() unwraps the Optional.Present so that NullableStringAdapter writes the inner value,
  // which may itself be null.
  NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.after)
}


  }
}
