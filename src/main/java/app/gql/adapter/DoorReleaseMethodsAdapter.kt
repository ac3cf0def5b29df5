/*
 * Serializes DoorReleaseMethodsEnum for Apollo as a JSON string, mapping a string token to a
 * constant with fromRawValue and back with rawValue.
 */
package app.gql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.elnorel.gql.denizen.type.DoorReleaseMethodsEnum

object DoorReleaseMethodsAdapter : Adapter<DoorReleaseMethodsEnum> {
    /**
     * A null token throws at the !! and unknown strings are handled by fromRawValue.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): DoorReleaseMethodsEnum {
        return DoorReleaseMethodsEnum.fromRawValue(
            rawValue = reader.nextString()!!
        )
    }

    /**
     * Writes rawValue, the form fromJson reads.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: DoorReleaseMethodsEnum) {
        writer.value(value.rawValue)
    }
}
