/*
 * Maps the tenant notification preference enum to and from its raw GraphQL string, so Apollo can
 * read it from responses and write it into requests.
 */
package app.gql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.elnorel.gql.denizen.type.TenantNotificationPreferenceEnum

object TenantNotificationPreferenceAdapter : Adapter<TenantNotificationPreferenceEnum> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): TenantNotificationPreferenceEnum {
        // Reads one string token, and the !! turns a null result into a NullPointerException
        // before fromRawValue is reached.
        return TenantNotificationPreferenceEnum.fromRawValue(reader.nextString()!!)
    }

    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: TenantNotificationPreferenceEnum
    ) {
        writer.value(value.rawValue)
    }
}
