/*
 * Handles TenantDoorReleasesQuery.Data2, an object holding one required list named nodes whose
 * elements may be null. Each element goes through TenantNodeAdapter3 behind obj(true), which
 * buffers that element's object so the inner adapter may rewind within it.
 */
package app.graphql.adapters

import app.graphql.operations3.TenantDoorReleasesQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

object NodesAdapter : Adapter<TenantDoorReleasesQuery.Data2> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): TenantDoorReleasesQuery.Data2 {
    var nodes: List<TenantDoorReleasesQuery.Node?>? = null

    while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        // The list is not wrapped in a final nullable(), so the list itself is required. Null
        // elements are kept: [null, {...}] yields a two-entry list whose first entry is null.
        0 -> nodes = TenantNodeAdapter3.obj(true).nullable().list()
            .fromJson(reader, customScalarAdapters)
        else -> break
      }
    }

    // A response that never sent nodes throws a NullPointerException here.
    return TenantDoorReleasesQuery.Data2(
        nodes = nodes!!
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: TenantDoorReleasesQuery.Data2
  ) {
    writer.name("nodes")
    TenantNodeAdapter3.obj(true).nullable().list()
        .toJson(writer, customScalarAdapters, value.nodes)
  }

  private val RESPONSE_NAMES: List<String> = listOf("nodes")
}
