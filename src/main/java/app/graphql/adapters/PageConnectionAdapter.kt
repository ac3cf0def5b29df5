/*
 * Reads and writes the doorReleases connection of TenantDoorReleasesQuery, which holds a required
 * pageInfo object plus an optional list of optional node objects. pageInfo goes through
 * TypenameLinkAdapter and each node through TenantDataAdapter. Both are behind obj(true), so each
 * object is buffered and its inner adapter may rewind over it.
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

object PageConnectionAdapter : Adapter<TenantDoorReleasesQuery.DoorReleases> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): TenantDoorReleasesQuery.DoorReleases {
    var pageInfo: TenantDoorReleasesQuery.PageInfo? = null
    var nodes: List<TenantDoorReleasesQuery.Node1?>? = null

    while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> pageInfo = TypenameLinkAdapter.obj(true).fromJson(reader, customScalarAdapters)
        // "nodes": null gives a null list, and "nodes": [null] gives a list with one null entry.
        1 -> nodes = TenantDataAdapter.obj(true).nullable().list().nullable()
            .fromJson(reader, customScalarAdapters)
        else -> break
      }
    }

    // Only pageInfo is forced. A response without it throws a NullPointerException, while one
    // without nodes builds DoorReleases with nodes null.
    return TenantDoorReleasesQuery.DoorReleases(
        pageInfo = pageInfo!!,
        nodes = nodes
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: TenantDoorReleasesQuery.DoorReleases
  ) {
    writer.name("pageInfo")
    TypenameLinkAdapter.obj(true).toJson(writer, customScalarAdapters, value.pageInfo)
    writer.name("nodes")
    TenantDataAdapter.obj(true).nullable().list().nullable()
        .toJson(writer, customScalarAdapters, value.nodes)
  }

  private val RESPONSE_NAMES: List<String> = listOf("pageInfo", "nodes")
}
