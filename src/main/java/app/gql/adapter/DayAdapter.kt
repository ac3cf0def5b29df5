/*
 * Reads and writes DayEnum as a JSON string for Apollo, using fromRawValue to parse and rawValue
 * to write.
 */
package app.gql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.elnorel.gql.denizen.type.DayEnum

object DayAdapter : Adapter<DayEnum> {
    /**
     * A null token throws at the !!, and unmatched strings are left to fromRawValue.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): DayEnum {
        return DayEnum.fromRawValue(
            rawValue = reader.nextString()!!
        )
    }

    /**
     * Writes rawValue, the string fromJson expects.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: DayEnum) {
        writer.value(value.rawValue)
    }
}
