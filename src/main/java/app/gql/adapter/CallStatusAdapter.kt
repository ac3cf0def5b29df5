/*
 * Maps CallStatusEnum to and from a JSON string for Apollo, parsing via fromRawValue and writing
 * rawValue.
 */
package app.gql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.elnorel.gql.denizen.type.CallStatusEnum

object CallStatusAdapter : Adapter<CallStatusEnum> {
    /**
     * Takes one string token; a JSON null throws at the !! and other strings go to fromRawValue.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): CallStatusEnum {
        return CallStatusEnum.fromRawValue(
            rawValue = reader.nextString()!!
        )
    }

    /**
     * Writes the rawValue string that fromJson reads.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: CallStatusEnum) {
        writer.value(value.rawValue)
    }
}
