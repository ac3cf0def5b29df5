/*
 * Reads and writes RolesQuery.Roles, whose only field is nodes, and each role goes through
 * RoleAdapter. Both the list and its entries may be null, so a missing or null field still yields
 * a Roles value.
 */
package app.graphql.adapters

import app.graphql.operations3.RolesQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

object NodesResultAdapter : Adapter<RolesQuery.Roles> {
    private val RESPONSE_NAMES = listOf("nodes")

    override fun fromJson(
        reader: JsonReader,
        customScalarAdapters: CustomScalarAdapters
    ): RolesQuery.Roles {
        var nodes: List<RolesQuery.Node2?>? = null

        while (true) {
            if (reader.selectName(RESPONSE_NAMES) == 0) {
                // nullable() appears both inside and outside list(), so a JSON null gives a null
                // list, and [role, null] keeps the null entry.
                nodes = RoleAdapter.obj().nullable().list().nullable().fromJson(
                    reader,
                    customScalarAdapters
                )
            } else {
                break
            }
        }

        // No !! is used here: if nodes never appears, Roles is built with nodes = null.
        return RolesQuery.Roles(
            nodes = nodes
        )
    }

    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: RolesQuery.Roles
    ) {
        writer.name("nodes")
        RoleAdapter.obj().nullable().list().nullable().toJson(
            writer,
            customScalarAdapters,
            value.nodes
        )
    }
}
