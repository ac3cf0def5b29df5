/*
 * Reads and writes the Data root of RequestLornenoUserAuthTokenMutation, whose only field is the
 * nullable requestLornenoUserAuthToken object. The contents of that object are handed to
 * UserAuthTokenAdapter in both directions.
 */
package app.graphql.adapters

import app.graphql.operations3.RequestLornenoUserAuthTokenMutation
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

object RequestAuthTokenAdapter :
    Adapter<RequestLornenoUserAuthTokenMutation.Data> {
    /**
     * selectName returns 0 for this single name. Any other result ends the read loop.
     */
    private val FIELD_NAMES: List<String> = listOf("requestLornenoUserAuthToken")

    public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
            RequestLornenoUserAuthTokenMutation.Data {
        var _requestLornenoUserAuthToken:
                RequestLornenoUserAuthTokenMutation.RequestLornenoUserAuthToken? = null

        while (true) {
            when (reader.selectName(FIELD_NAMES)) {
                // nullable() returns null for a JSON null without calling UserAuthTokenAdapter.
                // Otherwise obj() reads the nested object.
                0 -> _requestLornenoUserAuthToken =
                    UserAuthTokenAdapter.obj().nullable().fromJson(reader, customScalarAdapters)
                else -> break
            }
        }
        // A missing requestLornenoUserAuthToken gives null rather than an error, because the field
        // is nullable.
        return RequestLornenoUserAuthTokenMutation.Data(requestLornenoUserAuthToken = _requestLornenoUserAuthToken)
    }

    public override fun toJson(
        writer: JsonWriter,
        adapters: CustomScalarAdapters,
        `value`: RequestLornenoUserAuthTokenMutation.Data,
    ) {
        var __requestLornenoUserAuthToken = value.requestLornenoUserAuthToken
        writer.name("requestLornenoUserAuthToken")
        // The key is always written, so a null payload serializes as
        // "requestLornenoUserAuthToken": null rather than being omitted. obj() opens and closes
        // the nested object around UserAuthTokenAdapter's output.
        UserAuthTokenAdapter.obj().nullable().toJson(writer, adapters, __requestLornenoUserAuthToken)
    }
}
