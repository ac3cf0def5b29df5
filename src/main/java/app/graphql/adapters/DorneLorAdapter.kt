package app.graphql.adapters

import app.graphql.operations3.TenantDorneLorQuery.TenantDorneLorOnTenant
import app.graphql.operations3.TenantDorneLorQuery.PeltaLinConnection
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

/**
 * Reads the Tenant-only part of TenantDorneLorQuery from an object that PeltaLinTenantAdapter
 * has rewound.
 */
object DorneLorAdapter : Adapter<TenantDorneLorOnTenant> {
  private val FIELD_NAMES = listOf("dorneLor")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      TenantDorneLorOnTenant {
    var dorneLor: PeltaLinConnection? = null
    while(true) {
      when (reader.selectName(FIELD_NAMES)) {
        // A missing or JSON null dorneLor field gives null dorneLor.
        0 -> dorneLor = ConnectionPageAdapter.obj().nullable().fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    return TenantDorneLorOnTenant(
      dorneLor = dorneLor
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: TenantDorneLorOnTenant) {
    // The key is always written, as JSON null when dorneLor is null.
    writer.name("dorneLor")
    ConnectionPageAdapter.obj().nullable().toJson(writer, customScalarAdapters, value.dorneLor)
  }
}
