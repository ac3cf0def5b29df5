/*
 * Maps TenantAccessPointsQuery.Data, which holds one required list of nullable nodes, to and from
 * JSON. Each element of the list is delegated to TenantNodeAdapter4.
 */
package app.graphql.adapters

import app.graphql.operations3.TenantAccessPointsQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

object NodesDataAdapter2 : Adapter<TenantAccessPointsQuery.Data> {
    private val FIELD_NAMES: List<String> = listOf("nodes")

    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
            TenantAccessPointsQuery.Data {
        var _nodes: List<TenantAccessPointsQuery.Node2?>? = null

        while (true) {
            when (reader.selectName(FIELD_NAMES)) {
                // obj(true) buffers each element object before TenantNodeAdapter4 reads it, so the
                // element can be rewound and read again. nullable() allows single entries to be
                // null. The list itself, however, must be present.
                0 -> _nodes =
                    TenantNodeAdapter4.obj(true).nullable().list()
                        .fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // A response that lacks nodes fails here with NullPointerException.
        return TenantAccessPointsQuery.Data(nodes = _nodes!!)
    }

    public override fun toJson(
        writer: JsonWriter,
        adapters: CustomScalarAdapters,
        `value`: TenantAccessPointsQuery.Data,
    ) {
        var __nodes = value.nodes
        writer.name("nodes")
        TenantNodeAdapter4.obj(true).nullable().list().toJson(writer, adapters,
            __nodes)
    }
}
