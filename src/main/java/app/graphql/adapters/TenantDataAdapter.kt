/*
 * Parses one door-release node of TenantDoorReleasesQuery, Node1, as its __typename plus a
 * fragment that AccessEventAdapter reads from the same JSON object. fromJson needs a reader that
 * can rewind, because the object is read twice. toJson writes __typename first and then the
 * fragment's fields, all inside the object opened by the caller.
 */
package app.graphql.adapters

import app.gql.fragments.AccessEventAdapter
import app.graphql.operations3.TenantDoorReleasesQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object TenantDataAdapter : Adapter<TenantDoorReleasesQuery.Node1> {
    private val RESPONSE_NAMES = listOf("__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): TenantDoorReleasesQuery.Node1 {
        // This stays null if the object has no __typename, and then the !! in the constructor call
        // throws.
        var typename: String? = null
        while(true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // Going back to the first field lets AccessEventAdapter read the complete object, not just
        // what is left after the scan.
        reader.rewind()
        val tenantDoorReleaseFragment = AccessEventAdapter.fromJson(reader, customScalarAdapters)
        return TenantDoorReleasesQuery.Node1(
                __typename = typename!!,
                tenantDoorReleaseFragment = tenantDoorReleaseFragment
                )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: TenantDoorReleasesQuery.Node1) {
        writer.name("__typename")
        StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
        AccessEventAdapter.toJson(writer, customScalarAdapters, value.tenantDoorReleaseFragment)
    }
}
