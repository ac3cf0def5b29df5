/*
 * Converts a tenants connection (one page-info object plus a list of tenant nodes) between JSON
 * and GetBuildingsTenantsQuery.Data.Tenants. Reading hands each field to PageInfoAdapter or
 * BuildingNodeAdapter. Both are wrapped with obj(true), which buffers the nested object so those
 * adapters can rewind it. Writing emits the same two keys through the same wrapped adapters, so
 * reading and writing stay symmetric.
 */
package app.buildings.adapters

import app.graphql.operations2.GetBuildingsTenantsQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

object BuildingConnectionAdapter: Adapter<GetBuildingsTenantsQuery.Data.Tenants> {



    /**
     * Order matters: selectName returns a position in this list, so index 0 maps to pageInfo and
     * index 1 to nodes in the when below.
     */
    private val FIELD_NAMES = listOf<String>(
      "pageInfo" ,
  "nodes"
    )


  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetBuildingsTenantsQuery.Data.Tenants {
    var pageInfo: GetBuildingsTenantsQuery.Data.Tenants.PageInfo? = null
    var nodes: List<GetBuildingsTenantsQuery.Data.Tenants.Node1?>? = null


    while (true) {
      when(reader.selectName(FIELD_NAMES)) {
        0 -> pageInfo = PageInfoAdapter.obj(true).fromJson(reader, customScalarAdapters)
        // Both the list and each element may be null: [null, {...}] reads as a two-element list
        // whose first entry is null.
        1 -> nodes = BuildingNodeAdapter.obj(true).nullable().list().nullable().fromJson(reader, customScalarAdapters)
        else -> break
      }
    }

    // pageInfo is required, so if its key never appeared, !! throws NullPointerException; nodes
    // simply stays null when absent.
    return GetBuildingsTenantsQuery.Data.Tenants(
      pageInfo = pageInfo!!,
      nodes = nodes
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetBuildingsTenantsQuery.Data.Tenants) {
    writer.name("pageInfo")

PageInfoAdapter.obj(true).toJson(writer, customScalarAdapters, value.pageInfo)

    writer.name("nodes")

BuildingNodeAdapter.obj(true).nullable().list().nullable().toJson(writer, customScalarAdapters, value.nodes)


  }
}
