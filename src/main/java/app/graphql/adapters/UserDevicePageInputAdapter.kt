/*
 * Writes the variables of the tenants query, after and userDeviceId, which are both optional and
 * both sent only when Optional.Present. With both Absent nothing is written, leaving the caller's
 * object empty. fromJson is unsupported and throws.
 */
package app.graphql.adapters

import app.graphql.operations3.TenantsQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.present

public object UserDevicePageInputAdapter : Adapter<TenantsQuery> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      TenantsQuery {
    throw IllegalStateException("Input type used in output position")
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: TenantsQuery,
  ) {
    // Present(null) writes the key with JSON null and Absent omits it, the same as for
    // userDeviceId below.
    if (value.after is Optional.Present) {
      writer.name("after")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters,
          value.after)
    }
    if (value.userDeviceId is Optional.Present) {
      writer.name("userDeviceId")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters,
          value.userDeviceId)
    }
  }
}
