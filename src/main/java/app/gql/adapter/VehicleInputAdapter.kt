/*
 * Writes a VehicleInput as the fields of a GraphQL input object for Apollo. The two license plate
 * fields are always written. Type, make, model and color are written only when their Optional is
 * Present, so Absent fields are left out of the request. The adapter only serializes, and reading
 * is refused.
 */
package app.gql.adapter

import app.graphql.schema.VehicleInput
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.present

object VehicleInputAdapter : Adapter<VehicleInput> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): VehicleInput {
        // Input types are only sent and never parsed, so any attempt to read one throws an
        // IllegalStateException through error.
        error("Input type used in output position")
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: VehicleInput) {
        writer.name("licensePlateNumber")
        StringAdapter.toJson(writer, customScalarAdapters, value.licensePlateNumber)
        
        writer.name("licensePlateIssuerId")
        StringAdapter.toJson(writer, customScalarAdapters, value.licensePlateIssuerId)
        
        // A Present value may still wrap null, and it is then written as an explicit JSON null
        // rather than omitted, unlike Absent.
        if (value.type is Optional.Present) {
            writer.name("type")
            NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.type)
        }
        if (value.make is Optional.Present) {
            writer.name("make")
            NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.make)
        }
        if (value.model is Optional.Present) {
            writer.name("model")
            NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.model)
        }
        if (value.color is Optional.Present) {
            writer.name("color")
            NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.color)
        }
    }
}
