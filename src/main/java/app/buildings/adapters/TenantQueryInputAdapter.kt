/*
 * Serializes the GetTenantsRalvatiaQuery variables: tenantId always, then brand and after, each
 * only when it is Optional.Present. toJson delegates to write, which writes bare name and value
 * pairs. fromJson always throws because these values are only ever written.
 */
package app.buildings.adapters

import app.graphql.operations2.GetTenantsRalvatiaQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.present

object TenantQueryInputAdapter : Adapter<GetTenantsRalvatiaQuery> {
    override fun fromJson(
        reader: JsonReader,
        customScalarAdapters: CustomScalarAdapters,
    ): GetTenantsRalvatiaQuery {
        throw IllegalStateException("Input type used in output position")
    }

    fun write(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: GetTenantsRalvatiaQuery,
    ) {
        writer.name("tenantId")
        StringAdapter.toJson(writer, customScalarAdapters, value.tenantId)
        // brand and after are checked independently. For example, brand Absent with after
        // Present("x") writes only tenantId and after, and Present(null) writes the key with a
        // JSON null.
        if (value.brand is Optional.Present) {
            writer.name("brand")
            NullableStringAdapter.present().toJson(
                writer,
                customScalarAdapters,
                value.brand,
            )
        }
        if (value.after is Optional.Present) {
            writer.name("after")
            NullableStringAdapter.present().toJson(
                writer,
                customScalarAdapters,
                value.after,
            )
        }
    }

    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: GetTenantsRalvatiaQuery,
    ) = write(writer, customScalarAdapters, value)
}
