/*
 * Writes the two optional variables of RolesQuery, buildingId and names, as JSON fields; decoding
 * is rejected with an exception. Both fields follow the same rule: Optional.Absent omits the key,
 * and Optional.Present writes its value, which may itself be null. The caller supplies the
 * surrounding object.
 */
package app.graphql.adapters

import app.gql.adapter.RoleNameAdapter
import app.graphql.operations3.RolesQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.present

object BuildingNamesInputAdapter : Adapter<RolesQuery> {
    override fun fromJson(
        reader: JsonReader,
        customScalarAdapters: CustomScalarAdapters
    ): RolesQuery {
        throw IllegalStateException("Input type used in output position")
    }

    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: RolesQuery
    ) {
        if (value.buildingId is Optional.Present) {
            writer.name("buildingId")
            NullableStringAdapter.present().toJson(
                writer,
                customScalarAdapters,
                value.buildingId
            )
        }

        if (value.names is Optional.Present) {
            writer.name("names")
            // The wrapper chain unwraps the Optional, allows a null list, and encodes each element
            // with RoleNameAdapter. For example, Present(listOf(a, b)) becomes an array of two
            // encoded role names, and Present(null) becomes null.
            RoleNameAdapter.list().nullable().present().toJson(
                writer,
                customScalarAdapters,
                value.names
            )
        }
    }
}
