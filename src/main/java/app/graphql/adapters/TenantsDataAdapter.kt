/*
 * Maps the top-level data of TenantsQuery: an optional tenants object that is read and written
 * through PageResultAdapter inside an unbuffered obj() wrapper.
 */
package app.graphql.adapters

import app.graphql.operations3.TenantsQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

object TenantsDataAdapter : Adapter<TenantsQuery.Data> {
    private val RESPONSE_NAMES = listOf("tenants")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): TenantsQuery.Data {
        var tenants: TenantsQuery.Tenants? = null

        while (true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                // A JSON null and a missing tenants key both give tenants = null without an error.
                0 -> tenants = PageResultAdapter.obj().nullable().fromJson(reader, customScalarAdapters)
                else -> break
            }
        }

        // The model allows a null tenants value, so nothing is checked here.
        return TenantsQuery.Data(
            tenants = tenants
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: TenantsQuery.Data) {
        writer.name("tenants")
        // A null tenants value is written as an explicit JSON null, so the key is always present
        // in the output.
        PageResultAdapter.obj().nullable().toJson(writer, customScalarAdapters, value.tenants)

    }
}
