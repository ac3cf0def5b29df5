/*
 * Converts TenantRalvaTiaQuery data to and from JSON as a single required nodes list, with each
 * element read by TenantNodeAdapter5 from a buffered object and allowed to be null.
 */
package app.graphql.adapters

import app.graphql.operations3.TenantRalvaTiaQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

public object NodesWrapperAdapter : Adapter<TenantRalvaTiaQuery.Data> {
  private val RESPONSE_NAMES: List<String> = listOf(
      "nodes",
  )

  public const val SIZE: Int = 8

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      TenantRalvaTiaQuery.Data {
    var nodes: List<TenantRalvaTiaQuery.Node?>? = null
    loop@ while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> nodes = TenantNodeAdapter5.obj(
            true).nullable().list().fromJson(reader, customScalarAdapters)
				else -> break@loop
      }
    }
    // If the nodes key never appeared, nodes is still null and the !! throws a
    // NullPointerException, so a response without nodes cannot be parsed.
    return TenantRalvaTiaQuery.Data(
      nodes = nodes!!)
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: TenantRalvaTiaQuery.Data,
  ) {
    writer.name("nodes")
    // Writes the list with the same adapter chain used for reading, so the written JSON parses
    // back through fromJson.
    TenantNodeAdapter5.obj(true).nullable().list().toJson(writer, customScalarAdapters,
        value.nodes)
  }
}
