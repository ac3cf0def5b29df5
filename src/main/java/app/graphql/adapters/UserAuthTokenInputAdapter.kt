/*
 * Converts the result of the user auth token mutation, which is an optional nested token object
 * plus an optional client mutation id. The token object is read and written through
 * AccessTokenAdapter wrapped in obj().nullable(). This adapter handles only its own two keys,
 * while the wrapper supplies the braces of the inner object. Both fields are nullable, so neither
 * missing key makes fromJson fail.
 */
package app.graphql.adapters

import app.graphql.operations3.RequestYaleUserAuthTokenMutation
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

object UserAuthTokenInputAdapter : Adapter<RequestYaleUserAuthTokenMutation.RequestYaleUserAuthToken> {
  const val BATCH_SIZE: Int = 8

  private val FIELD_NAMES: List<String> = listOf(
    "userAuthToken",
    "clientMutationId",
  )

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): RequestYaleUserAuthTokenMutation.RequestYaleUserAuthToken {
    var _userAuthToken: RequestYaleUserAuthTokenMutation.UserAuthToken? = null
    var _clientMutationId: String? = null
    while (true) {
      when (reader.selectName(FIELD_NAMES)) {
        // A JSON null for userAuthToken becomes null without calling AccessTokenAdapter, so its
        // required accessToken check applies only when an object is present.
        0 -> _userAuthToken = AccessTokenAdapter.obj().nullable().fromJson(reader, customScalarAdapters)
        1 -> _clientMutationId = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    return RequestYaleUserAuthTokenMutation.RequestYaleUserAuthToken(
      userAuthToken = _userAuthToken,
      clientMutationId = _clientMutationId
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: RequestYaleUserAuthTokenMutation.RequestYaleUserAuthToken) {
    writeValue(writer, customScalarAdapters, value)
  }

  fun writeValue(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`: RequestYaleUserAuthTokenMutation.RequestYaleUserAuthToken) {
    // Both keys are written even when their values are null, as explicit JSON nulls.
    writer.name("userAuthToken")
    AccessTokenAdapter.obj().nullable().toJson(writer, customScalarAdapters, value.userAuthToken)
    writer.name("clientMutationId")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.clientMutationId)
  }
}
