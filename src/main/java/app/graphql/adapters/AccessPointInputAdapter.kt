/*
 * Writes the variables of CallElevatorMutation as JSON fields; it never reads them back, and
 * fromJson always throws. toJson writes only name and value pairs with no beginObject call, so the
 * caller opens and closes the enclosing JSON object. tenantId and accessPointId are always
 * written, while clientMutationId depends on whether its Optional is present.
 */
package app.graphql.adapters

import app.graphql.operations3.CallElevatorMutation
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.present

object AccessPointInputAdapter : Adapter<CallElevatorMutation> {
    override fun fromJson(
        reader: JsonReader,
        customScalarAdapters: CustomScalarAdapters
    ): CallElevatorMutation {
        // These values are only ever encoded, never parsed from a response, so any call here
        // fails.
        throw IllegalStateException("Input type used in output position")
    }

    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: CallElevatorMutation
    ) {
        writer.name("tenantId")
        StringAdapter.toJson(
            writer,
            customScalarAdapters,
            value.tenantId
        )

        writer.name("accessPointId")
        StringAdapter.toJson(
            writer,
            customScalarAdapters,
            value.accessPointId
        )

        // An Absent clientMutationId leaves the key out entirely, while Present(null) is sent as
        // an explicit JSON null through the present() wrapper.
        if (value.clientMutationId is Optional.Present) {
            writer.name("clientMutationId")
            NullableStringAdapter.present().toJson(
                writer,
                customScalarAdapters,
                value.clientMutationId
            )
        }
    }
}
