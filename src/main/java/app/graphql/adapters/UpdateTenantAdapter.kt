/*
 * Converts the data root of the tenant update mutation. That root is a single nullable
 * updateTenant payload, delegated to ClientMutationIdAdapter4 without buffering. fromJson walks
 * the keys with selectName, and toJson writes the one key back.
 */
package app.graphql.adapters

import app.graphql.operations3.UpdateTenantMutation
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

object UpdateTenantAdapter : Adapter<UpdateTenantMutation.Data> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      UpdateTenantMutation.Data {
    var _updateTenant: UpdateTenantMutation.UpdateTenant? = null
    while (true) {
      // Index 0 matches updateTenant, other keys are skipped, and -1 at the end of the object
      // stops the loop. A repeated key keeps the last value.
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> _updateTenant = ClientMutationIdAdapter4.obj().nullable().fromJson(reader,
            customScalarAdapters)
        else -> break
      }
    }
    // There are no required fields, so a missing or null updateTenant still yields
    // Data(updateTenant = null).
    return UpdateTenantMutation.Data(
        updateTenant = _updateTenant
    )
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: UpdateTenantMutation.Data,
  ) {
    writer.name("updateTenant")
    ClientMutationIdAdapter4.obj().nullable().toJson(writer, customScalarAdapters,
        value.updateTenant)
  }

  private val RESPONSE_NAMES: List<String> = listOf("updateTenant")
}
