/*
 * Reads and writes one tenant node of TenantsQuery, combining its __typename with a tenant
 * fragment that TenantAdapter parses from the same JSON object. Parsing makes two passes over that
 * object with a rewind between them. Writing emits __typename and then the fragment's fields
 * without opening a new object.
 */
package app.graphql.adapters

import app.gql.fragments.TenantAdapter
import app.graphql.operations3.TenantsQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object TenantItemAdapter : Adapter<TenantsQuery.Node> {
    private val RESPONSE_NAMES = listOf("__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): TenantsQuery.Node {
        var typename: String? = null
        // Every field except __typename is passed over in this first pass.
        while(true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // The fragment pass has to start again from the object's first field.
        reader.rewind()
        val tenantFragment = TenantAdapter.fromJson(reader, customScalarAdapters)
        return TenantsQuery.Node(
                __typename = typename!!,
                tenantFragment = tenantFragment)
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: TenantsQuery.Node) {
        writer.name("__typename")
        StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
        TenantAdapter.toJson(writer, customScalarAdapters, value.tenantFragment)
    }
}
