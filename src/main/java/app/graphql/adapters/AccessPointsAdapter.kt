/*
 * Converts the Tenant-specific part of an access-points response between JSON and
 * TenantAccessPointsQuery.OnTenant, handing its single accessPoints field to
 * PageConnectionAdapter2 wrapped as a nullable object. TenantNodeAdapter4 calls it once __typename
 * has matched Tenant, both when reading a rewound node and when writing that node's fields.
 */
package app.graphql.adapters

import app.graphql.operations3.TenantAccessPointsQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

public object AccessPointsAdapter : Adapter<TenantAccessPointsQuery.OnTenant> {
  private val RESPONSE_NAMES: List<String> = listOf(
      "accessPoints",
  )

  public const val SIZE: Int = 8

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      TenantAccessPointsQuery.OnTenant {
    // Stays null when the key is absent, which OnTenant accepts because the field is optional.
    var accessPoints: TenantAccessPointsQuery.AccessPoints? = null
    loop@ while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> accessPoints = PageConnectionAdapter2.obj(
            ).nullable().fromJson(reader, customScalarAdapters)
				else -> break@loop
      }
    }
    return TenantAccessPointsQuery.OnTenant(
      accessPoints = accessPoints)
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: TenantAccessPointsQuery.OnTenant,
  ) {
    writer.name("accessPoints")
    PageConnectionAdapter2.obj().nullable().toJson(writer, customScalarAdapters,
        value.accessPoints)
  }
}
