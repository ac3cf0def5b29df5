/*
 * Converts the data of the tenant amenities query, a required list named nodes, between JSON and
 * TenantAmenitiesQuery.Data. TenantAdapter handles each element, wrapped so that the element may
 * be null and is buffered before parsing.
 */
package app.graphql.adapters

import app.graphql.operations3.TenantAmenitiesQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

object NodesAdapter2 : Adapter<TenantAmenitiesQuery.Data> {
  private val RESPONSE_NAMES = listOf("nodes")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      TenantAmenitiesQuery.Data {
    var _nodes: List<TenantAmenitiesQuery.Node?>? = null
    while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        // obj(true) buffers each element so that adapters nested inside it can rewind, and
        // nullable() lets individual elements be JSON null.
        0 -> _nodes =
            TenantAdapter.obj(true).nullable().list().fromJson(reader,
                customScalarAdapters)
        else -> break
      }
    }
    // nodes is required: if the key never appeared, the !! throws NullPointerException.
    return TenantAmenitiesQuery.Data(_nodes!!)
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: TenantAmenitiesQuery.Data,
  ) {
    writer.name("nodes")
    TenantAdapter.obj(true).nullable().list().toJson(writer,
        customScalarAdapters, value.nodes)
  }
}
