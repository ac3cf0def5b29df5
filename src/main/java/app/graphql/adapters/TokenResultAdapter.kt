/*
 * Converts the auth-token payload of the user auth token mutation between JSON and UserAuthToken,
 * with expiresIn as a nullable integer and idToken as a required string. Keys may arrive in either
 * order because each is matched by its index in RESPONSE_NAMES.
 */
package app.graphql.adapters

import app.graphql.operations3.RequestLornenoUserAuthTokenMutation
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableIntAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

public object TokenResultAdapter : Adapter<RequestLornenoUserAuthTokenMutation.UserAuthToken> {
  private val RESPONSE_NAMES: List<String> = listOf(
      "expiresIn",
      "idToken",
  )

  public const val SIZE: Int = 8

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      RequestLornenoUserAuthTokenMutation.UserAuthToken {
    // expiresIn starts null and NullableIntAdapter may also return null, so both a missing key and
    // expiresIn: null give a null expiresIn.
    var expiresIn: Int? = null
    var idToken: String? = null
    loop@ while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> expiresIn = NullableIntAdapter.fromJson(reader, customScalarAdapters)
				1 -> idToken = StringAdapter.fromJson(reader, customScalarAdapters)
				else -> break@loop
      }
    }
    // A response lacking idToken leaves it null, and the !! throws a NullPointerException.
    return RequestLornenoUserAuthTokenMutation.UserAuthToken(
      expiresIn = expiresIn, idToken = idToken!!)
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: RequestLornenoUserAuthTokenMutation.UserAuthToken,
  ) {
    writer.name("expiresIn")
    NullableIntAdapter.toJson(writer, customScalarAdapters, value.expiresIn)
    writer.name("idToken")
    StringAdapter.toJson(writer, customScalarAdapters, value.idToken)
  }
}
