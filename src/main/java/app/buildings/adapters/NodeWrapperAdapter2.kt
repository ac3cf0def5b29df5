/*
 * Converts the top-level Data of GetTenantsRalvatiaQuery, whose only field is node, by handing
 * that field to TenantTypeAdapter.
 */
package app.buildings.adapters

import app.graphql.operations2.GetTenantsRalvatiaQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

internal object NodeWrapperAdapter2 : Adapter<GetTenantsRalvatiaQuery.Data> {
  private val RESPONSE_NAMES: List<String> = listOf("node")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      GetTenantsRalvatiaQuery.Data {
    var node: GetTenantsRalvatiaQuery.Node? = null
    while(true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        // obj(true) buffers the node object, which TenantTypeAdapter needs because it rewinds the
        // reader after reading __typename; nullable() turns a JSON null into a null node.
        0 -> node = TenantTypeAdapter.obj(true).nullable().fromJson(reader,
            customScalarAdapters)
        else -> break
      }
    }
    // A response with no node key also yields Data(node = null).
    return GetTenantsRalvatiaQuery.Data(
      node = node
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`:
      GetTenantsRalvatiaQuery.Data) {
    writer.name("node")
    TenantTypeAdapter.obj(true).nullable().toJson(writer,
        customScalarAdapters, value.node)
  }
}
