/*
 * Writes the two required TenantQuery variables, tenantId and userDeviceId, as string fields in
 * that order. fromJson always throws, because this adapter only encodes.
 */
package app.graphql.adapters

import app.graphql.operations3.TenantQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object UserDeviceInputAdapter : Adapter<TenantQuery> {
    override fun fromJson(
        reader: JsonReader,
        customScalarAdapters: CustomScalarAdapters
    ): TenantQuery {
        throw IllegalStateException("Input type used in output position")
    }

    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: TenantQuery
    ) {
        // Neither field is Optional, so both keys are always written, inside a JSON object the
        // caller must already have opened.
        writer.name("tenantId")
        StringAdapter.toJson(
            writer,
            customScalarAdapters,
            value.tenantId
        )

        writer.name("userDeviceId")
        StringAdapter.toJson(
            writer,
            customScalarAdapters,
            value.userDeviceId
        )
    }
}
