/*
 * Holds the Tenant-specific part of a fobs-query node: its optional vendorRfidTags connection,
 * handled by ConnectionAdapter. TenantNodeAdapter applies this adapter to the rewound node object,
 * so the loop below scans that same object for vendorRfidTags. The nested value goes through obj()
 * and nullable(), so a JSON null leaves vendorRfidTags null.
 */
package app.buildings.adapters

import app.graphql.operations2.GetTenantsFobsQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

object VendorRfidTagsAdapter: Adapter<GetTenantsFobsQuery.OnTenant> {



    private val FIELD_NAMES = listOf<String>(
      "vendorRfidTags"
    )


  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetTenantsFobsQuery.OnTenant {
    var vendorRfidTags: GetTenantsFobsQuery.VendorRfidTags? = null


    while (true) {
      when(reader.selectName(FIELD_NAMES)) {
        0 -> vendorRfidTags = ConnectionAdapter.obj().nullable().fromJson(reader, customScalarAdapters)
        else -> break
      }
    }

    return GetTenantsFobsQuery.OnTenant(
      vendorRfidTags = vendorRfidTags
    )
  }

  /**
   * Only the vendorRfidTags key is written; TenantNodeAdapter has already opened the object and
   * written __typename.
   */
  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetTenantsFobsQuery.OnTenant) {
    writer.name("vendorRfidTags")

ConnectionAdapter.obj().nullable().toJson(writer, customScalarAdapters, value.vendorRfidTags)


  }
}
