package app.graphql.adapters

import app.graphql.operations3.TenantDoorReleasesQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.evaluate
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.possibleTypes

/**
 * Parses a node of TenantDoorReleasesQuery whose concrete type is known only from its __typename.
 * fromJson first reads __typename and id, then checks whether the type is Tenant. Only in that
 * case does it rewind and let DoorReleasesAdapter read the Tenant-specific fields into onTenant.
 * toJson writes __typename and id, and adds the Tenant fields only when onTenant is set.
 */
object TenantNodeAdapter3 : Adapter<TenantDoorReleasesQuery.Node> {
    private val RESPONSE_NAMES = listOf("__typename", "id")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): TenantDoorReleasesQuery.Node {
        var typename: String? = null
        var id: String? = null
        while(true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
                1 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // The type condition below cannot be evaluated without a type name, so a missing
        // __typename fails here with an explicit message.
        if (typename == null) {
            throw IllegalStateException("__typename was not found")
        }
        // For example, __typename "Tenant" satisfies the condition and onTenant is parsed. Any
        // other type name leaves onTenant null, and the object is never re-read.
        val onTenant = if (possibleTypes("Tenant").evaluate(customScalarAdapters.adapterContext.variables(), typename, customScalarAdapters.adapterContext, null)) {
            // The first loop consumed the object, so the reader must go back to its start before
            // the fragment pass.
            reader.rewind()
            DoorReleasesAdapter.fromJson(reader, customScalarAdapters)
        } else {
            null
        }
        // id is required, so a missing id makes the !! throw a NullPointerException.
        return TenantDoorReleasesQuery.Node(
                __typename = typename,
                id = id!!,
                onTenant = onTenant
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: TenantDoorReleasesQuery.Node) {
        writer.name("__typename")
        StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
        writer.name("id")
        StringAdapter.toJson(writer, customScalarAdapters, value.id)

        (value.onTenant)?.let { DoorReleasesAdapter.toJson(writer, customScalarAdapters, it) }
    }
}
