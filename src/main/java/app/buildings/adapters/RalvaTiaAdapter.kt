package app.buildings.adapters

import app.graphql.operations2.GetTenantsRalvatiaQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

/**
 * This adapter reads only the Tenant-specific fields. __typename is handled by TenantTypeAdapter.
 */
internal object RalvaTiaAdapter : Adapter<GetTenantsRalvatiaQuery.OnTenant> {
  private val RESPONSE_NAMES: List<String> = listOf("ralvaTia")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      GetTenantsRalvatiaQuery.OnTenant {
    var ralvaTia: GetTenantsRalvatiaQuery.RalvaTia? = null
    while(true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        // ralvaTia is nullable, and both a JSON null and a missing key give null.
        0 -> ralvaTia = RfidTagConnectionAdapter.obj().nullable().fromJson(reader,
            customScalarAdapters)
        else -> break
      }
    }
    // There are no required fields, so an object without ralvaTia still yields OnTenant(null).
    return GetTenantsRalvatiaQuery.OnTenant(
      ralvaTia = ralvaTia
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`:
      GetTenantsRalvatiaQuery.OnTenant) {
    // The key is always written, with a null value when ralvaTia is null.
    writer.name("ralvaTia")
    RfidTagConnectionAdapter.obj().nullable().toJson(writer,
        customScalarAdapters, value.ralvaTia)
  }
}
