/*
 * Reads and writes the vehicles connection of TenantVehiclesQuery: a required pageInfo object and
 * an optional list of nodes. pageInfo goes through EdgeWithTypenameAdapter and each node through
 * TypenameWrapperAdapter, both wrapped in obj(true) so they get a buffered object they can rewind.
 * The nodes chain nullable().list().nullable() accepts a null list as well as null entries inside
 * it, e.g. [ {...}, null ] gives a two-element list whose second element is null.
 */
package app.graphql.adapters

import app.graphql.operations3.TenantVehiclesQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

object PageInfoNodesAdapter3 : Adapter<TenantVehiclesQuery.Vehicles> {
    override fun fromJson(
        reader: JsonReader,
        customScalarAdapters: CustomScalarAdapters
    ): TenantVehiclesQuery.Vehicles {
        var pageInfo: TenantVehiclesQuery.PageInfo? = null
        var nodes: List<TenantVehiclesQuery.Node1?>? = null
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> pageInfo =
                    EdgeWithTypenameAdapter.obj(true).fromJson(reader, customScalarAdapters)
                1 -> nodes =
                    TypenameWrapperAdapter.obj(true).nullable().list().nullable()
                        .fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // pageInfo!! throws NullPointerException when the pageInfo key was absent, while an absent
        // nodes key simply leaves nodes null.
        return TenantVehiclesQuery.Vehicles(
            pageInfo = pageInfo!!,
            nodes = nodes
        )
    }

    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: TenantVehiclesQuery.Vehicles
    ) {
        writer.name("pageInfo")
        EdgeWithTypenameAdapter.obj(true).toJson(writer, customScalarAdapters, value.pageInfo)
        writer.name("nodes")
        TypenameWrapperAdapter.obj(true).nullable().list().nullable()
            .toJson(
                writer,
                customScalarAdapters,
                value.nodes
            )
    }

    private val RESPONSE_NAMES = listOf(
        "pageInfo",
        "nodes"
    )
}
