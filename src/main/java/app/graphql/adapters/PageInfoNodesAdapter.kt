/*
 * Converts TenantRemoteLocksQuery.RemoteLocks, a connection with a required pageInfo and an
 * optional list of nodes, between JSON and the model. fromJson collects both fields in any order
 * and checks pageInfo only after the loop. toJson always writes pageInfo first and nodes second.
 */
package app.graphql.adapters

import app.graphql.operations3.TenantRemoteLocksQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

object PageInfoNodesAdapter : Adapter<TenantRemoteLocksQuery.RemoteLocks> {
    private val FIELD_NAMES: List<String> = listOf("pageInfo", "nodes")

    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
            TenantRemoteLocksQuery.RemoteLocks {
        var _pageInfo: TenantRemoteLocksQuery.PageInfo? = null
        var _nodes: List<TenantRemoteLocksQuery.Node1?>? = null

        while (true) {
            when (reader.selectName(FIELD_NAMES)) {
                // obj(true) buffers the pageInfo object, so RemoteLocksItemAdapter can rewind
                // within it.
                0 -> _pageInfo = RemoteLocksItemAdapter.obj(true).fromJson(reader,
                    customScalarAdapters)
                // The outer nullable() lets the whole list be null, and the inner one lets single
                // entries be null. Each entry object is buffered before TypenameNodeAdapter2 reads
                // it.
                1 -> _nodes =
                    TypenameNodeAdapter2.obj(true).nullable().list().nullable()
                        .fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // A response without pageInfo throws NullPointerException here. A missing nodes field, by
        // contrast, just stays null.
        return TenantRemoteLocksQuery.RemoteLocks(pageInfo = _pageInfo!!, nodes = _nodes)
    }

    public override fun toJson(
        writer: JsonWriter,
        adapters: CustomScalarAdapters,
        `value`: TenantRemoteLocksQuery.RemoteLocks,
    ) {
        var __pageInfo = value.pageInfo
        writer.name("pageInfo")
        RemoteLocksItemAdapter.obj(true).toJson(writer, adapters, __pageInfo)
        var __nodes = value.nodes
        writer.name("nodes")
        TypenameNodeAdapter2.obj(true).nullable().list().nullable()
            .toJson(writer, adapters, __nodes)
    }
}
