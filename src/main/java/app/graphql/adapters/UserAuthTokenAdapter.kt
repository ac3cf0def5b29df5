/*
 * Reads and writes the RequestLornenoUserAuthToken payload. It holds a nullable userAuthToken
 * object, parsed by TokenResultAdapter, and a nullable clientMutationId string. No field is
 * checked with !!, so fromJson leaves any missing key as null instead of failing. toJson always
 * writes both keys.
 */
package app.graphql.adapters

import app.graphql.operations3.RequestLornenoUserAuthTokenMutation
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

object UserAuthTokenAdapter :
    Adapter<RequestLornenoUserAuthTokenMutation.RequestLornenoUserAuthToken> {
    /**
     * Index 0 is userAuthToken and index 1 is clientMutationId, matching the when branches below.
     */
    private val FIELD_NAMES: List<String> = listOf("userAuthToken", "clientMutationId")

    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
            RequestLornenoUserAuthTokenMutation.RequestLornenoUserAuthToken {
        var _userAuthToken: RequestLornenoUserAuthTokenMutation.UserAuthToken? = null
        var _clientMutationId: String? = null

        while (true) {
            when (reader.selectName(FIELD_NAMES)) {
                // nullable() returns null for a JSON null without calling TokenResultAdapter.
                // Otherwise obj() reads the nested token object.
                0 -> _userAuthToken =
                    TokenResultAdapter.obj().nullable().fromJson(reader, customScalarAdapters)
                1 -> _clientMutationId = NullableStringAdapter.fromJson(reader,
                    customScalarAdapters)
                else -> break
            }
        }
        return RequestLornenoUserAuthTokenMutation.RequestLornenoUserAuthToken(userAuthToken = _userAuthToken,
            clientMutationId = _clientMutationId)
    }

    public override fun toJson(
        writer: JsonWriter,
        adapters: CustomScalarAdapters,
        `value`: RequestLornenoUserAuthTokenMutation.RequestLornenoUserAuthToken,
    ) {
        var __userAuthToken = value.userAuthToken
        writer.name("userAuthToken")
        // For example, a value with a null userAuthToken and clientMutationId "x" is written as
        // "userAuthToken": null, "clientMutationId": "x" inside the caller's object.
        TokenResultAdapter.obj().nullable().toJson(writer, adapters, __userAuthToken)
        var __clientMutationId = value.clientMutationId
        writer.name("clientMutationId")
        NullableStringAdapter.toJson(writer, adapters, __clientMutationId)
    }
}
