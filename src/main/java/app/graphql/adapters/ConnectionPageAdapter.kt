/*
 * Reads and writes the PeltaLinConnection object of TenantDorneLorQuery, which holds a required
 * pageInfo object and an optional list of optional nodes. pageInfo goes through TypedFieldAdapter
 * and each node through TypenameNodeAdapter. Both are wrapped with obj(true), which buffers each
 * object so the inner adapter can rewind over it. The wrappers on nodes read from the inside out:
 * an element may be null, list() collects the elements, and the outer nullable() lets the whole
 * list be null.
 */
package app.graphql.adapters

import app.graphql.operations3.TenantDorneLorQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

object ConnectionPageAdapter : Adapter<TenantDorneLorQuery.PeltaLinConnection> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): TenantDorneLorQuery.PeltaLinConnection {
    var pageInfo: TenantDorneLorQuery.PageInfoData? = null
    var nodes: List<TenantDorneLorQuery.PeltaLinNode?>? = null

    while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> pageInfo = TypedFieldAdapter.obj(true).fromJson(reader, customScalarAdapters)
        1 -> nodes = TypenameNodeAdapter.obj(true).nullable().list().nullable()
            .fromJson(reader, customScalarAdapters)
        else -> break
      }
    }

    // pageInfo!! throws a NullPointerException when the response had no pageInfo, while a missing
    // nodes key just leaves nodes null.
    return TenantDorneLorQuery.PeltaLinConnection(
        pageInfo = pageInfo!!,
        nodes = nodes
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: TenantDorneLorQuery.PeltaLinConnection
  ) {
    writer.name("pageInfo")
    TypedFieldAdapter.obj(true).toJson(writer, customScalarAdapters, value.pageInfo)
    writer.name("nodes")
    TypenameNodeAdapter.obj(true).nullable().list().nullable()
        .toJson(writer, customScalarAdapters, value.nodes)
  }

  private val RESPONSE_NAMES: List<String> = listOf("pageInfo", "nodes")
}
