/*
 * Turns the currentUser object of MobileSollaviaCredentialQuery into a CurrentUser holding its
 * __typename and a credential fragment parsed by MobileCredentialDataAdapter.
 * CurrentUserQueryAdapter calls it through obj(true), which buffers the object and so makes the
 * rewind between the __typename scan and the fragment pass possible. toJson writes into the object
 * that wrapper opens.
 */
package app.graphql.adapters

import app.gql.fragments.MobileCredentialDataAdapter
import app.graphql.operations3.MobileSollaviaCredentialQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object UserFieldsAdapter : Adapter<MobileSollaviaCredentialQuery.CurrentUser> {
    private val RESPONSE_NAMES = listOf("__typename")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): MobileSollaviaCredentialQuery.CurrentUser {
        var typename: String? = null
        // Reads names until selectName returns anything other than 0, keeping only __typename.
        while(true) {
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // The fragment adapter reads the same fields from the start of the object, so the reader
        // must rewind first.
        reader.rewind()
        val mobileCredentialSollaviaFragment = MobileCredentialDataAdapter.fromJson(reader, customScalarAdapters)
        // A missing __typename makes the !! in this call throw.
        return MobileSollaviaCredentialQuery.CurrentUser(
                __typename = typename!!,
                mobileCredentialSollaviaFragment = mobileCredentialSollaviaFragment
                )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: MobileSollaviaCredentialQuery.CurrentUser) {
        writer.name("__typename")
        StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
        // The fragment's fields follow __typename inside the same JSON object.
        MobileCredentialDataAdapter.toJson(writer, customScalarAdapters, value.mobileCredentialSollaviaFragment)
    }
}
