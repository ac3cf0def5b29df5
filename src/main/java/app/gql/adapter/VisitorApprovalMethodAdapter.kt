/*
 * Converts the visitor approval method enum between its raw GraphQL string and the Kotlin type, so
 * Apollo can parse responses and build requests.
 */
package app.gql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.elnorel.gql.denizen.type.VisitorApprovalMethodEnum

object VisitorApprovalMethodAdapter : Adapter<VisitorApprovalMethodEnum> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): VisitorApprovalMethodEnum {
        return VisitorApprovalMethodEnum.fromRawValue(reader.nextString()!!)
    }

    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: VisitorApprovalMethodEnum
    ) {
        // Emits the enum's rawValue as a JSON string, the form that fromJson expects to read.
        writer.value(value.rawValue)
    }
}
