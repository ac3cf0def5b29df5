/*
 * Writes the variables of the user auth token mutation: an optional clientMutationId, included
 * only when Optional.Present, then the required tenantId. fromJson throws, so this adapter can
 * only serialise these values.
 */
package app.graphql.adapters

import app.graphql.operations3.RequestLornenoUserAuthTokenMutation
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.present

public object TenantMutationInputAdapter : Adapter<RequestLornenoUserAuthTokenMutation> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      RequestLornenoUserAuthTokenMutation {
    throw IllegalStateException("Input type used in output position")
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: RequestLornenoUserAuthTokenMutation,
  ) {
    // Present(null) still emits the key with a null value; only Absent drops it.
    if (value.clientMutationId is Optional.Present) {
      writer.name("clientMutationId")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters,
          value.clientMutationId)
    }
    writer.name("tenantId")
    // Written unconditionally after the optional field, with no Optional wrapper to check.
    StringAdapter.toJson(writer, customScalarAdapters, value.tenantId)
  }
}
