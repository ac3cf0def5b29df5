/*
 * Converts the Tenant part of TenantQuery between JSON and OnTenant, whose single field is
 * building. Both directions hand the nested value to ReaderBleCredentialAdapter wrapped with
 * obj().nullable().
 */
package app.graphql.adapters

import app.graphql.operations3.TenantQuery.Building
import app.graphql.operations3.TenantQuery.OnTenant
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

object BuildingFieldAdapter : Adapter<OnTenant> {
  private val FIELD_NAMES = listOf("building")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): OnTenant {
    // Stays null unless a building key is met, so a missing key and a JSON null both give a null
    // building.
    var building: Building? = null
    while(true) {
      when (reader.selectName(FIELD_NAMES)) {
        0 -> building = ReaderBleCredentialAdapter.obj().nullable().fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    return OnTenant(
      building = building
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: OnTenant) {
    // The key is always written, as JSON null when building is null.
    writer.name("building")
    ReaderBleCredentialAdapter.obj().nullable().toJson(writer, customScalarAdapters, value.building)
  }
}
