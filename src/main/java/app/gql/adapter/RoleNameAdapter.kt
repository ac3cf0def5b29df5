/*
 * Reads and writes RoleNameEnum as a JSON string for Apollo, parsing through fromRawValue and
 * writing rawValue.
 */
package app.gql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.elnorel.gql.denizen.type.RoleNameEnum

object RoleNameAdapter : Adapter<RoleNameEnum> {
    /**
     * Takes one string token; a JSON null throws at the !! and other text goes to fromRawValue.
     */
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): RoleNameEnum {
        return RoleNameEnum.fromRawValue(
            rawValue = reader.nextString()!!
        )
    }

    /**
     * Writes rawValue, the form fromJson reads.
     */
    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: RoleNameEnum) {
        writer.value(value.rawValue)
    }
}
