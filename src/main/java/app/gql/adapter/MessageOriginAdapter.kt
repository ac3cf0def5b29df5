/*
 * Converts MessageOriginEnum to and from a JSON string for Apollo, parsing with fromRawValue and
 * writing rawValue.
 */
package app.gql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.elnorel.gql.denizen.type.MessageOriginEnum

object MessageOriginAdapter : Adapter<MessageOriginEnum> {
    /**
     * Reads one string token; a JSON null throws at the !! and other strings are left to
     * fromRawValue.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): MessageOriginEnum {
        return MessageOriginEnum.fromRawValue(reader.nextString()!!)
    }

    /**
     * Writes rawValue, which fromJson reads back.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: MessageOriginEnum) {
        writer.value(value.rawValue)
    }
}
