/*
 * Converts the roles query data between JSON and `RolesQuery.Data2`. It handles one nullable
 * `roles` object and hands it to `NodesResultAdapter`.
 */
package app.graphql.adapters

import app.graphql.operations3.RolesQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

public object RolesAdapter : Adapter<RolesQuery.Data2> {
    private val RESPONSE_NAMES: List<String> = listOf("roles")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
            RolesQuery.Data2 {
        var roles: RolesQuery.Roles? = null
        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                // `obj()` is used without buffering here, so `NodesResultAdapter` reads the object
                // in a single pass. The result is null when the value is JSON null, or when the
                // key is absent.
                0 -> roles = NodesResultAdapter.obj()
                    .nullable().fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        return RolesQuery.Data2(
            roles = roles
        )
    }

    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: RolesQuery.Data2
    ) {
        writer.name("roles")
        // `roles` is always written, as a JSON null when the value is null.
        NodesResultAdapter.obj().nullable().toJson(writer, customScalarAdapters,
            value.roles)
    }
}
