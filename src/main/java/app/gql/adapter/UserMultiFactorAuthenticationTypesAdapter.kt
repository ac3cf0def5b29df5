/*
 * Lets Apollo read and write the multi-factor authentication type enum as its raw string value,
 * one JSON string per value.
 */
package app.gql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.elnorel.gql.denizen.type.UserMultiFactorAuthenticationTypesEnum

object UserMultiFactorAuthenticationTypesAdapter : Adapter<UserMultiFactorAuthenticationTypesEnum> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): UserMultiFactorAuthenticationTypesEnum {
        // The raw string goes to fromRawValue unchanged, and the !! throws a NullPointerException
        // if the reader yields null.
        return UserMultiFactorAuthenticationTypesEnum.fromRawValue(reader.nextString()!!)
    }

    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: UserMultiFactorAuthenticationTypesEnum
    ) {
        writer.value(value.rawValue)
    }
}
