/*
 * Converts the result object of the tenant update mutation between JSON and
 * UpdateTenantMutation.UpdateTenant, whose only field is a nullable clientMutationId string.
 * fromJson and toJson mirror each other over that single field.
 */
package app.graphql.adapters

import app.graphql.operations3.UpdateTenantMutation
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object ClientMutationIdAdapter4 : Adapter<UpdateTenantMutation.UpdateTenant> {
  /**
   * A name's position in this list is the index selectName returns, so clientMutationId is 0.
   */
  private val RESPONSE_NAMES = listOf("clientMutationId")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      UpdateTenantMutation.UpdateTenant {
    var _clientMutationId: String? = null
    // The loop stops once selectName gives anything but 0. If clientMutationId never appears, or
    // is JSON null, the field stays null.
    while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> _clientMutationId =
            NullableStringAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    return UpdateTenantMutation.UpdateTenant(_clientMutationId)
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: UpdateTenantMutation.UpdateTenant,
  ) {
    writer.name("clientMutationId")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.clientMutationId)
  }
}
