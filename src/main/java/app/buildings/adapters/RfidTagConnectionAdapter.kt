/*
 * Maps a paged connection object of GetTenantsRalvatiaQuery, holding a type name, a pageInfo
 * object and a list of nodes, to and from RalvaTia. fromJson gathers the three keys in whatever
 * order they arrive, then requires the first two. write emits all three keys in a fixed order.
 * Both nested adapters are wrapped in buffered obj(true), and the nodes list accepts null at two
 * levels.
 */
package app.buildings.adapters

import app.graphql.operations2.GetTenantsRalvatiaQuery.Node1
import app.graphql.operations2.GetTenantsRalvatiaQuery.PageInfo
import app.graphql.operations2.GetTenantsRalvatiaQuery.RalvaTia
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

/**
 * Reads and writes the RalvaTia connection. The order of RESPONSE_NAMES fixes the indices
 * matched in the when below.
 */
object RfidTagConnectionAdapter : Adapter<RalvaTia> {
    override fun fromJson(
        reader: JsonReader,
        customScalarAdapters: CustomScalarAdapters,
    ): RalvaTia {
        var __typename: String? = null
        var pageInfo: PageInfo? = null
        var nodes: List<Node1?>? = null
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                // __typename is read with the non-null StringAdapter, so a JSON null here is not
                // accepted.
                0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)

                // There is no nullable() wrapper, so pageInfo must be a JSON object.
                1 -> pageInfo =
                    ItemFragmentTypeAdapter.obj(
                        true,
                    ).fromJson(reader, customScalarAdapters)

                // The outer nullable() lets the whole nodes value be null, and list() reads a JSON
                // array. The inner nullable() lets each element be null, and obj(true) buffers
                // each non-null element for NodeFragmentAdapter. For example, [null, {…}] gives a
                // two-element list whose first entry is null.
                2 -> nodes =
                    NodeFragmentAdapter.obj(
                        true,
                    ).nullable().list().nullable().fromJson(reader, customScalarAdapters)

                else ->
                    break
            }
        }
        // Throws NullPointerException if __typename or pageInfo never appeared in the object; only
        // nodes may be missing, and it then stays null.
        return RalvaTia(__typename!!, pageInfo!!, nodes)
    }

    fun write(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: RalvaTia,
    ) {
        writer.name(
            "__typename",
        )
        StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
        writer.name(
            "pageInfo",
        )
        ItemFragmentTypeAdapter.obj(
            true,
        ).toJson(writer, customScalarAdapters, value.pageInfo)
        // nodes is written even when null, producing a JSON null.
        writer.name("nodes")
        NodeFragmentAdapter.obj(
            true,
        ).nullable().list().nullable().toJson(writer, customScalarAdapters, value.nodes)
    }

    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: RalvaTia,
    ) = write(writer, customScalarAdapters, value)

    private val RESPONSE_NAMES =
        listOf(
            "__typename",
            "pageInfo",
            "nodes",
        )
}
