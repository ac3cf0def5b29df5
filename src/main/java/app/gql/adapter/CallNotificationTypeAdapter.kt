/*
 * Reads and writes CallNotificationTypeEnum as a JSON string for Apollo, parsing through
 * fromRawValue and writing each constant's rawValue.
 */
package app.gql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.elnorel.gql.denizen.type.CallNotificationTypeEnum

object CallNotificationTypeAdapter : Adapter<CallNotificationTypeEnum> {
    /**
     * A null token throws at the !!, and the constant chosen for an unmatched string comes from
     * fromRawValue.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): CallNotificationTypeEnum {
        return CallNotificationTypeEnum.fromRawValue(
            rawValue = reader.nextString()!!
        )
    }

    /**
     * Writes rawValue, the string form fromJson reads.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: CallNotificationTypeEnum) {
        writer.value(value.rawValue)
    }
}
