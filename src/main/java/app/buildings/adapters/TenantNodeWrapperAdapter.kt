/*
 * Holds the top-level data of the fobs query: a single nullable node key, decoded and encoded
 * through TenantNodeAdapter. obj(true) buffers the node object so TenantNodeAdapter can rewind it
 * for its Tenant branch. nullable() maps a JSON null to a null node.
 */
package app.buildings.adapters

import app.graphql.operations2.GetTenantsFobsQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

object TenantNodeWrapperAdapter: Adapter<GetTenantsFobsQuery.Data> {



    private val FIELD_NAMES = listOf<String>(
      "node"
    )


  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetTenantsFobsQuery.Data {
    var node: GetTenantsFobsQuery.Node? = null


    while (true) {
      when(reader.selectName(FIELD_NAMES)) {
        0 -> node = TenantNodeAdapter.obj(true).nullable().fromJson(reader, customScalarAdapters)
        else -> break
      }
    }

    // A response without the node key yields node = null, the same as an explicit null.
    return GetTenantsFobsQuery.Data(
      node = node
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetTenantsFobsQuery.Data) {
    writer.name("node")

TenantNodeAdapter.obj(true).nullable().toJson(writer, customScalarAdapters, value.node)


  }
}
