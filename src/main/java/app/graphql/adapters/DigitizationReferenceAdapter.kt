/*
 * Reads and writes the CreateVirtualFob result object, which has a nullable clientMutationId and a
 * required digitizationReference. fromJson accepts the two fields in any order and checks only at
 * the end that the required one arrived. toJson always writes both keys.
 */
package app.graphql.adapters

import app.graphql.operations3.CreateVirtualFobMutation
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object DigitizationReferenceAdapter : Adapter<CreateVirtualFobMutation.CreateVirtualFob> {
    /**
     * selectName returns positions in this list, so 0 means clientMutationId and 1 means
     * digitizationReference. Reordering the list requires changing the when branches to match.
     */
    private val FIELD_NAMES: List<String> = listOf("clientMutationId", "digitizationReference")

    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
            CreateVirtualFobMutation.CreateVirtualFob {
        var _clientMutationId: String? = null
        var _digitizationReference: String? = null

        // The loop keeps reading until selectName gives a result other than 0 or 1.
        while (true) {
            when (reader.selectName(FIELD_NAMES)) {
                0 -> _clientMutationId = NullableStringAdapter.fromJson(reader,
                    customScalarAdapters)
                1 -> _digitizationReference = StringAdapter.fromJson(reader,
                    customScalarAdapters)
                else -> break
            }
        }
        // If digitizationReference never appeared, !! throws NullPointerException here instead of
        // building an object with a null reference.
        return CreateVirtualFobMutation.CreateVirtualFob(clientMutationId = _clientMutationId,
            digitizationReference = _digitizationReference!!)
    }

    public override fun toJson(
        writer: JsonWriter,
        adapters: CustomScalarAdapters,
        `value`: CreateVirtualFobMutation.CreateVirtualFob,
    ) {
        var __clientMutationId = value.clientMutationId
        writer.name("clientMutationId")
        // The key is always written, even when clientMutationId is null.
        NullableStringAdapter.toJson(writer, adapters, __clientMutationId)
        var __digitizationReference = value.digitizationReference
        writer.name("digitizationReference")
        StringAdapter.toJson(writer, adapters, __digitizationReference)
    }
}
