/*
 * Converts TenantRemoteLocksQuery.Data to and from JSON through its single nodes field. That field
 * is a list whose entries may be null, and each entry is handled by TenantNodeAdapter2 in a
 * buffered object wrapper. fromJson reads keys until selectName stops returning 0, and toJson
 * writes the list back.
 */
package app.graphql.adapters

import app.graphql.operations3.TenantRemoteLocksQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

object NodeConnectionAdapter : Adapter<TenantRemoteLocksQuery.Data> {
    private val RESPONSE_NAMES = listOf("nodes")

    override fun fromJson(
        reader: JsonReader,
        customScalarAdapters: CustomScalarAdapters
    ): TenantRemoteLocksQuery.Data {
        var nodes: List<TenantRemoteLocksQuery.Node?>? = null

        while (true) {
            if (reader.selectName(RESPONSE_NAMES) == 0) {
                // Because nullable() sits inside list(), the elements may be null but the list
                // itself may not; for example, [node, null] is accepted.
                nodes = TenantNodeAdapter2.obj(true).nullable().list().fromJson(
                    reader,
                    customScalarAdapters
                )
            } else {
                break
            }
        }

        // A response without nodes makes !! throw rather than produce an empty Data.
        return TenantRemoteLocksQuery.Data(
            nodes = nodes!!
        )
    }

    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: TenantRemoteLocksQuery.Data
    ) {
        writer.name("nodes")
        TenantNodeAdapter2.obj(true).nullable().list().toJson(
            writer,
            customScalarAdapters,
            value.nodes
        )
    }
}
