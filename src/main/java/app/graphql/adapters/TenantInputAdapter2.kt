/*
 * Serializes the input of the tenant update mutation into a JSON object and refuses to parse it
 * back. tenantId is always written. clientMutationId, phoneNumber, firstName, lastName and
 * awayMessage are each written only when wrapped in Optional.Present, so one update can carry any
 * subset of them.
 */
package app.graphql.adapters

import app.graphql.operations3.UpdateTenantMutation
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.present

object TenantInputAdapter2 : Adapter<UpdateTenantMutation> {
  /**
   * Reading this input back from JSON is not supported and always throws.
   */
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      UpdateTenantMutation = throw IllegalStateException("Input type used in output position")

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: UpdateTenantMutation,
  ) {
    // For example, Present(null) for clientMutationId writes "clientMutationId": null, while
    // Absent writes nothing for that key.
    if (value.clientMutationId is Optional.Present) {
      writer.name("clientMutationId")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters,
          value.clientMutationId)
    }
    writer.name("tenantId")
    // tenantId is a plain, non-optional String, so it is written unconditionally with the non-null
    // StringAdapter.
    StringAdapter.toJson(writer, customScalarAdapters, value.tenantId)
    if (value.phoneNumber is Optional.Present) {
      writer.name("phoneNumber")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters,
          value.phoneNumber)
    }
    if (value.firstName is Optional.Present) {
      writer.name("firstName")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters,
          value.firstName)
    }
    if (value.lastName is Optional.Present) {
      writer.name("lastName")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters,
          value.lastName)
    }
    // awayMessage follows the same rule as the other optional fields, and its key is emitted last.
    if (value.awayMessage is Optional.Present) {
      writer.name("awayMessage")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters,
          value.awayMessage)
    }
  }
}
