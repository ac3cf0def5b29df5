/*
 * Holds the top-level response data for the buildings query: a single nullable node key. The value
 * is handed to BuildingNodeRefAdapter wrapped in obj(true), which buffers the node object so that
 * adapter can rewind and reparse it. The nullable() wrapper turns a JSON null node into a null
 * Data.node.
 */
package app.buildings.adapters

import app.graphql.operations2.GetBuildingsTenantsQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

object NodeWrapperAdapter: Adapter<GetBuildingsTenantsQuery.Data> {



    private val FIELD_NAMES = listOf<String>(
      "node"
    )


  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetBuildingsTenantsQuery.Data {
    var node: GetBuildingsTenantsQuery.Data.Node? = null


    while (true) {
      when(reader.selectName(FIELD_NAMES)) {
        0 -> node = BuildingNodeRefAdapter.obj(true).nullable().fromJson(reader, customScalarAdapters)
        else -> break
      }
    }

    // If the response has no node key at all, node also stays null, so an absent node and a null
    // node look the same here.
    return GetBuildingsTenantsQuery.Data(
      node = node
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetBuildingsTenantsQuery.Data) {
    writer.name("node")

BuildingNodeRefAdapter.obj(true).nullable().toJson(writer, customScalarAdapters, value.node)


  }
}
