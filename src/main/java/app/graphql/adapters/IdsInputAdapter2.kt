/*
 * Serializes the variables of the tenant query that takes a list of ids into a JSON object, and
 * refuses to parse them back. ids is always written, while excludeAccessPointLocks and after are
 * written only when they are set.
 */
package app.graphql.adapters

import app.graphql.operations3.TenantRalvaTiaQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableBooleanAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.present

object IdsInputAdapter2 : Adapter<TenantRalvaTiaQuery> {
  /**
   * Parsing these variables from a response is not supported and always throws
   * IllegalStateException.
   */
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      TenantRalvaTiaQuery = throw IllegalStateException("Input type used in output position")

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: TenantRalvaTiaQuery,
  ) {
    writer.name("ids")
    StringAdapter.list().toJson(writer, customScalarAdapters, value.ids)
    // Optional.Absent leaves the key out entirely. Present(null) instead writes an explicit JSON
    // null through the nullable adapter.
    if (value.excludeAccessPointLocks is Optional.Present) {
      writer.name("excludeAccessPointLocks")
      NullableBooleanAdapter.present().toJson(writer, customScalarAdapters,
          value.excludeAccessPointLocks)
    }
    if (value.after is Optional.Present) {
      writer.name("after")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters,
          value.after)
    }
  }
}
