/*
 * Parses and writes one page of tenants, made of a required pageInfo object and an optional nodes
 * list. fromJson collects both fields by index in whatever order they arrive, then builds
 * TenantsQuery.Tenants; toJson writes pageInfo first and nodes second.
 */
package app.graphql.adapters

import app.graphql.operations3.TenantsQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

object PageResultAdapter : Adapter<TenantsQuery.Tenants> {
  private val RESPONSE_NAMES: List<String> = listOf(
      "pageInfo",
      "nodes",
  )

  const val SIZE: Int = 8

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      TenantsQuery.Tenants {
    var pageInfo_: TenantsQuery.PageInfo? = null
    var nodes: List<TenantsQuery.Node?>? = null
    loop@ while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        // pageInfo has no nullable() wrapper, so TypenameNodeAdapter3 must return an object; a
        // missing pageInfo key makes the !! below throw.
        0 -> pageInfo_ = TypenameNodeAdapter3.obj(true).fromJson(reader, customScalarAdapters)
				// There are two nullable() layers: the whole list may be null, and so may each
				// element inside it.
				1 -> nodes = TenantItemAdapter.obj(
            true).nullable().list().nullable().fromJson(reader, customScalarAdapters)
				else -> break@loop
      }
    }
    return TenantsQuery.Tenants(
      pageInfo = pageInfo_!!,nodes = nodes)
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: TenantsQuery.Tenants,
  ) {
    writer.name("pageInfo")
    TypenameNodeAdapter3.obj(true).toJson(writer, customScalarAdapters, value.pageInfo)
    writer.name("nodes")
    TenantItemAdapter.obj(true).nullable().list().nullable().toJson(writer,
        customScalarAdapters, value.nodes)
  }
}
