/*
 * Serializes AmenityReservationsFeeStrategiesEnum for Apollo as a plain JSON string, turning one
 * string token into a constant and a constant back into its rawValue.
 */
package app.gql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.elnorel.gql.denizen.type.AmenityReservationsFeeStrategiesEnum

object AmenityReservationsFeeStrategiesAdapter : Adapter<AmenityReservationsFeeStrategiesEnum> {
    /**
     * Reads exactly one string token; a null token fails at the !! before fromRawValue runs, and
     * unmatched strings are left to fromRawValue.
     */
    override fun fromJson(
        reader: JsonReader,
        customScalarAdapters: CustomScalarAdapters
    ): AmenityReservationsFeeStrategiesEnum {
        return AmenityReservationsFeeStrategiesEnum.fromRawValue(reader.nextString()!!)
    }

    /**
     * The enum is written as its rawValue string, the form fromJson reads.
     */
    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: AmenityReservationsFeeStrategiesEnum
    ) {
        writer.value(value.rawValue)
    }
}
