/*
 * Maps the top-level data of MobileSollaviaCredentialQuery, whose only field is currentUser, and
 * hands the user object to UserFieldsAdapter. Both directions wrap that adapter in obj(true),
 * which buffers the nested object so UserFieldsAdapter can rewind over it.
 */
package app.graphql.adapters

import app.graphql.operations3.MobileSollaviaCredentialQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj

object CurrentUserQueryAdapter : Adapter<MobileSollaviaCredentialQuery.Data> {
    private val RESPONSE_NAMES = listOf("currentUser")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): MobileSollaviaCredentialQuery.Data {
        var currentUser: MobileSollaviaCredentialQuery.CurrentUser? = null
        while(true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                // The same buffered wrapper is used here and in toJson, so reading and writing
                // stay symmetric.
                0 -> currentUser = UserFieldsAdapter.obj(true).fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // currentUser is required: if the key never appeared, the !! throws a
        // NullPointerException.
        return MobileSollaviaCredentialQuery.Data(
                currentUser = currentUser!!
                )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: MobileSollaviaCredentialQuery.Data) {
        writer.name("currentUser")
        UserFieldsAdapter.obj(true).toJson(writer, customScalarAdapters, value.currentUser)
    }
}
