/*
 * Converts the accessPoints connection of TenantAccessPointsQuery between JSON and its model, with
 * a required pageInfo object and an optional list of nodes. Each field goes to a buffered object
 * adapter. The same adapter chains are used for reading and writing, so the two directions stay
 * symmetric.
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

object PageConnectionAdapter2 : Adapter<TenantAccessPointsQuery.AccessPoints> {
    private val RESPONSE_NAMES = listOf("pageInfo", "nodes")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): TenantAccessPointsQuery.AccessPoints {
        var pageInfo: TenantAccessPointsQuery.PageInfo? = null
        // A missing key and a JSON null both end up as nodes = null.
        var nodes: List<TenantAccessPointsQuery.Node1?>? = null
        while(true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> pageInfo = TypenameSelectionAdapter.obj(true).fromJson(reader, customScalarAdapters)
                // Reading the chain from the inside out: each node object is buffered, each node
                // may be null, the nodes sit in a list, and the list itself may be null. For
                // example, [{...}, null] gives a two-element list whose second entry is null.
                1 -> nodes = TypenameSourceAdapter.obj(true).nullable().list().nullable().fromJson(reader, customScalarAdapters)
                else -> break
            }
        }

        // pageInfo is required, so a response without it fails here with a NullPointerException.
        return TenantAccessPointsQuery.AccessPoints(
                pageInfo = pageInfo!!,
                nodes = nodes
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: TenantAccessPointsQuery.AccessPoints) {
        writer.name("pageInfo")
        TypenameSelectionAdapter.obj(true).toJson(writer, customScalarAdapters, value.pageInfo)
        writer.name("nodes")
        TypenameSourceAdapter.obj(true).nullable().list().nullable().toJson(writer, customScalarAdapters, value.nodes)
    }
}
