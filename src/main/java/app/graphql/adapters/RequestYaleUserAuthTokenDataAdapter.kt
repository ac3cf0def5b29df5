/*
 * Converts the data of RequestYaleUserAuthTokenMutation, held in its Data2 type, to and from JSON;
 * its one field, requestYaleUserAuthToken, may be null. UserAuthTokenInputAdapter handles the
 * object's contents behind obj() and nullable(). obj() supplies the enclosing braces, and
 * nullable() turns JSON null into a null field and writes null back out. A missing key gives the
 * same null as an explicit one.
 */
package app.graphql.adapters

import app.graphql.operations3.RequestYaleUserAuthTokenMutation
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

object RequestYaleUserAuthTokenDataAdapter : Adapter<RequestYaleUserAuthTokenMutation.Data2> {
    override fun fromJson(
        reader: JsonReader,
        customScalarAdapters: CustomScalarAdapters
    ): RequestYaleUserAuthTokenMutation.Data2 {
        var requestYaleUserAuthToken: RequestYaleUserAuthTokenMutation.RequestYaleUserAuthToken? = null
        while (true) {
            // Keys other than requestYaleUserAuthToken are passed over by selectName, and the
            // index outside the list ends the loop at the object's end.
            when (reader.selectName(RESPONSE_NAMES)) {
                0 -> requestYaleUserAuthToken = UserAuthTokenInputAdapter.obj().nullable()
                    .fromJson(
                        reader,
                        customScalarAdapters
                    )
                else -> break
            }
        }
        return RequestYaleUserAuthTokenMutation.Data2(
            requestYaleUserAuthToken = requestYaleUserAuthToken
        )
    }

    override fun toJson(
        writer: JsonWriter,
        customScalarAdapters: CustomScalarAdapters,
        value: RequestYaleUserAuthTokenMutation.Data2
    ) {
        writer.name("requestYaleUserAuthToken")
        UserAuthTokenInputAdapter.obj().nullable()
            .toJson(
                writer,
                customScalarAdapters,
                value.requestYaleUserAuthToken
            )
    }

    private val RESPONSE_NAMES = listOf(
        "requestYaleUserAuthToken"
    )
}
