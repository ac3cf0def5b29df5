/*
 * Converts DistanceUnitEnum between a JSON string and its constant for Apollo, parsing with
 * fromRawValue and writing rawValue.
 */
package app.gql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.elnorel.gql.denizen.type.DistanceUnitEnum

object DistanceUnitAdapter : Adapter<DistanceUnitEnum> {
    /**
     * Reads one string token; a JSON null throws at the !! and any other text goes to
     * fromRawValue.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): DistanceUnitEnum {
        return DistanceUnitEnum.fromRawValue(
            rawValue = reader.nextString()!!
        )
    }

    /**
     * Emits rawValue, the string fromJson parses.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: DistanceUnitEnum) {
        writer.value(value.rawValue)
    }
}
