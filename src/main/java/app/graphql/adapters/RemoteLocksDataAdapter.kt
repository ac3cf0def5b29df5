/*
 * Handles the Tenant-specific part of TenantRemoteLocksQuery, which is a single optional
 * remoteLocks object parsed by PageInfoNodesAdapter. Here PageInfoNodesAdapter is wrapped in an
 * unbuffered obj(), so it reads the stream directly.
 */
package app.graphql.adapters

import app.graphql.operations3.TenantRemoteLocksQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

object RemoteLocksDataAdapter : Adapter<TenantRemoteLocksQuery.OnTenant> {
    private val RESPONSE_NAMES = listOf("remoteLocks")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): TenantRemoteLocksQuery.OnTenant {
        var remoteLocks: TenantRemoteLocksQuery.RemoteLocks? = null

        while(true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                // A JSON null and a missing key both leave remoteLocks null, and the model accepts
                // that.
                0 -> remoteLocks = PageInfoNodesAdapter.obj().nullable().fromJson(reader, customScalarAdapters)
                else -> break
            }
        }

        return TenantRemoteLocksQuery.OnTenant(
                remoteLocks = remoteLocks
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: TenantRemoteLocksQuery.OnTenant) {
        // This key is written even when remoteLocks is null, producing an explicit JSON null
        // rather than leaving the key out.
        writer.name("remoteLocks")
        PageInfoNodesAdapter.obj().nullable().toJson(writer, customScalarAdapters, value.remoteLocks)

    }
}
