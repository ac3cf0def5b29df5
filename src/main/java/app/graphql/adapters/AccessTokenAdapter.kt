/*
 * Converts the token object of the user auth token mutation between JSON and its Kotlin model,
 * where accessToken is required and expiresIn may be null. fromJson reads fields by name in any
 * order until selectName stops matching a listed name, then builds the model. toJson and
 * writeValue emit both fields back as name/value pairs. Neither method opens or closes the
 * enclosing object, so callers wrap this adapter with obj(), as UserAuthTokenInputAdapter does.
 */
package app.graphql.adapters

import app.graphql.operations3.RequestYaleUserAuthTokenMutation
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableIntAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object AccessTokenAdapter : Adapter<RequestYaleUserAuthTokenMutation.UserAuthToken> {
  const val BATCH_SIZE: Int = 8

  /**
   * Order matters here: selectName returns an index into this list, and the when branches below
   * match those indices as 0 and 1.
   */
  private val FIELD_NAMES: List<String> = listOf(
    "accessToken",
    "expiresIn",
  )

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): RequestYaleUserAuthTokenMutation.UserAuthToken {
    var _accessToken: String? = null
    var _expiresIn: Int? = null
    while (true) {
      when (reader.selectName(FIELD_NAMES)) {
        0 -> _accessToken = StringAdapter.fromJson(reader, customScalarAdapters)
        1 -> _expiresIn = NullableIntAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    return RequestYaleUserAuthTokenMutation.UserAuthToken(
      accessToken = _accessToken!!,
      expiresIn = _expiresIn
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: RequestYaleUserAuthTokenMutation.UserAuthToken) {
    writeValue(writer, customScalarAdapters, value)
  }

  fun writeValue(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`: RequestYaleUserAuthTokenMutation.UserAuthToken) {
    writer.name("accessToken")
    StringAdapter.toJson(writer, customScalarAdapters, value.accessToken)
    writer.name("expiresIn")
    NullableIntAdapter.toJson(writer, customScalarAdapters, value.expiresIn)
  }
}
