/*
 * Writes the smartLockId and credentialId variables of RequestSmartLockOfflineUpdatesMutation as
 * two non-null strings, in that order, into an object the caller has already opened. fromJson
 * throws IllegalStateException on every call, so the adapter can only be used for output.
 */
package app.graphql.adapters

import app.graphql.operations3.RequestSmartLockOfflineUpdatesMutation
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object SmartLockCredentialInputAdapter2 : Adapter<RequestSmartLockOfflineUpdatesMutation> {
    override fun fromJson(
        reader: JsonReader,
        customScalarAdapters: CustomScalarAdapters
    ): RequestSmartLockOfflineUpdatesMutation {
        throw IllegalStateException("Input type used in output position")
    }

    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: RequestSmartLockOfflineUpdatesMutation
    ) {
        writer.name("smartLockId")
        StringAdapter.toJson(writer, customScalarAdapters, value.smartLockId)
        writer.name("credentialId")
        StringAdapter.toJson(writer, customScalarAdapters, value.credentialId)
    }
}
