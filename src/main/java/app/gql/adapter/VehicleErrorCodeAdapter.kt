/*
 * Serializes the vehicle error code enum for Apollo as a plain JSON string in both directions.
 */
package app.gql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.elnorel.gql.denizen.type.VehicleErrorCodeEnum

object VehicleErrorCodeAdapter : Adapter<VehicleErrorCodeEnum> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): VehicleErrorCodeEnum {
        return VehicleErrorCodeEnum.fromRawValue(reader.nextString()!!)
    }

    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: VehicleErrorCodeEnum
    ) {
        // Writes rawValue, the same kind of string that fromJson hands to fromRawValue, so the two
        // directions share one string form.
        writer.value(value.rawValue)
    }
}
