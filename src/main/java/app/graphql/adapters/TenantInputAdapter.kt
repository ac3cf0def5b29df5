/*
 * Serializes the variables of SwipeToOpenMutation into JSON, and reading throws at once. tenantId
 * is always written. accessPointId, deviceId and clientMutationId appear only when their Optional
 * is Present: an Absent value leaves the key out entirely, while Present(null) writes an explicit
 * null.
 */
package app.graphql.adapters

import app.graphql.operations3.SwipeToOpenMutation
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.present

object TenantInputAdapter : Adapter<SwipeToOpenMutation> {
    /**
     * Any attempt to parse this type from a response fails immediately with IllegalStateException.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): SwipeToOpenMutation {
        throw IllegalStateException("Input type used in output position")
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: SwipeToOpenMutation) {
        writer.name("tenantId")
        // tenantId is not optional, so StringAdapter writes it unconditionally.
        StringAdapter.toJson(writer, customScalarAdapters, value.tenantId)
        // For example, accessPointId = Optional.Present("a1") writes "accessPointId":"a1", while
        // Optional.Absent writes nothing for this key.
        if (value.accessPointId is Optional.Present) {
            writer.name("accessPointId")
            // present() unwraps the Optional before NullableStringAdapter writes either the string
            // or null.
            NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.accessPointId)
        }
        if (value.deviceId is Optional.Present) {
            writer.name("deviceId")
            NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.deviceId)
        }
        if (value.clientMutationId is Optional.Present) {
            writer.name("clientMutationId")
            NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.clientMutationId)
        }
    }
}
