/*
 * Serializes the variables of the tenant access-points query: the required ids list first, then
 * after and userDeviceId only when they were set. It works in one direction only, and fromJson
 * throws IllegalStateException because the type is handled as input.
 */
package app.graphql.adapters

import app.graphql.operations3.TenantAccessPointsQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.present

public object DeviceIdsInputAdapter : Adapter<TenantAccessPointsQuery> {
  public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      TenantAccessPointsQuery = throw IllegalStateException("Input type used in output position")

  public override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: TenantAccessPointsQuery,
  ) {
    writeValue(writer, customScalarAdapters, value)
  }

  public fun writeValue(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: TenantAccessPointsQuery,
  ) {
    writer.name("ids")
    StringAdapter.list().toJson(writer, customScalarAdapters, value.ids)
    // Optional.Absent leaves the name out entirely, whereas Optional.Present(null) writes an
    // explicit null. An unset value and a present null therefore produce different JSON, and the
    // same holds for userDeviceId below.
    if (value.after is Optional.Present) {
      writer.name("after")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters,
          value.after as Optional.Present<String?>)
    }
    if (value.userDeviceId is Optional.Present) {
      writer.name("userDeviceId")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters,
          value.userDeviceId as Optional.Present<String?>)
    }
  }
}
