/*
 * Holds the Building-specific part of a node: its optional tenants connection, read and written
 * through BuildingConnectionAdapter. BuildingNodeRefAdapter calls this adapter on the node object
 * it has already buffered and rewound. The tenants object is wrapped with plain obj(), without
 * buffering, because BuildingConnectionAdapter never rewinds and leaves that to its page-info and
 * node adapters.
 */
package app.buildings.adapters

import app.graphql.operations2.GetBuildingsTenantsQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

object TenantsAdapter: Adapter<GetBuildingsTenantsQuery.Data.OnBuilding> {



    private val FIELD_NAMES = listOf<String>(
      "tenants"
    )


  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetBuildingsTenantsQuery.Data.OnBuilding {
    var tenants: GetBuildingsTenantsQuery.Data.Tenants? = null


    while (true) {
      when(reader.selectName(FIELD_NAMES)) {
        0 -> tenants = BuildingConnectionAdapter.obj().nullable().fromJson(reader, customScalarAdapters)
        else -> break
      }
    }

    return GetBuildingsTenantsQuery.Data.OnBuilding(
      tenants = tenants
    )
  }

  /**
   * Only the tenants key is written; BuildingNodeRefAdapter has already opened the surrounding
   * object and written __typename.
   */
  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetBuildingsTenantsQuery.Data.OnBuilding) {
    writer.name("tenants")

BuildingConnectionAdapter.obj().nullable().toJson(writer, customScalarAdapters, value.tenants)


  }
}
