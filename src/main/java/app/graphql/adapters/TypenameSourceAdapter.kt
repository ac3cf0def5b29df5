/*
 * Builds the Node1 entry of TenantAccessPointsQuery. It reads __typename itself, then delegates to
 * AccessPointAdapter, which rereads the same JSON object from the start. Writing mirrors this:
 * __typename goes first, then the fragment writes into the object the caller already opened.
 */
package app.graphql.adapters

import app.gql.fragments.AccessPointAdapter
import app.graphql.operations3.TenantAccessPointsQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

internal object TypenameSourceAdapter : Adapter<TenantAccessPointsQuery.Node1> {
    private val FIELD_NAMES: List<String> = listOf("__typename")

    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
            TenantAccessPointsQuery.Node1 {
        var `__typename`: String? = null

        while (true) {
            when (reader.selectName(FIELD_NAMES)) {
                0 -> `__typename` = StringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }

        // Rewind the reader before handing it over to the fragment adapter
        reader.rewind()

        // The fragment is parsed from the same object the loop just scanned, so the typename and
        // the fragment always come from one node.
        val accessPointFragment = AccessPointAdapter.fromJson(reader, customScalarAdapters)
        // If the loop found no __typename field, !! throws NullPointerException here.
        return TenantAccessPointsQuery.Node1(__typename = `__typename`!!,
            accessPointFragment = accessPointFragment)
    }

    public override fun toJson(
        writer: JsonWriter,
        adapters: CustomScalarAdapters,
        `value`: TenantAccessPointsQuery.Node1,
    ) {

        var __typename = value.__typename
        writer.name("__typename")
        StringAdapter.toJson(writer, adapters, __typename)


        // This adapter opens no object of its own, so AccessPointAdapter writes while the writer
        // is still inside the object that holds __typename.
        AccessPointAdapter.toJson(writer, adapters, value.accessPointFragment)
    }
}
