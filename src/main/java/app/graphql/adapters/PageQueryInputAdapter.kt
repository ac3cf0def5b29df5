/*
 * Serializes the variables of the tenant vehicles query into JSON. It only writes, because the
 * type is used as input. ids is always written, and after is written only when its Optional is
 * present.
 */
package app.graphql.adapters

import app.graphql.operations3.TenantVehiclesQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.present

object PageQueryInputAdapter : Adapter<TenantVehiclesQuery> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): TenantVehiclesQuery {
    // Any attempt to decode this type from a response fails at once with an IllegalStateException.
    throw IllegalStateException("Input type used in output position")  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: TenantVehiclesQuery) {
    writeValue(writer, customScalarAdapters, value)
  }

  fun writeValue(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`: TenantVehiclesQuery) {
    writer.name("ids")
    StringAdapter.list().toJson(writer, customScalarAdapters, value.ids)
    // Optional.Absent leaves the key out entirely, while Optional.Present(null) writes "after":
    // null, so the JSON keeps the two cases apart.
    if (value.after is Optional.Present) {
      writer.name("after")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.after)
    }
  }
}
