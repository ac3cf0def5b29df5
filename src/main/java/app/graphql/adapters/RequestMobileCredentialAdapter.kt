/*
 * Handles the top-level data of the mobile-credential mutation, whose requestMobileCredential
 * result may be null. Both directions go through ClientMutationIdInputAdapter wrapped in obj() and
 * nullable(). A JSON null therefore maps to a null Kotlin value, and an object is opened and
 * closed around the inner fields.
 */
package app.graphql.adapters

import app.graphql.operations3.RequestMobileCredentialMutation
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

public object RequestMobileCredentialAdapter : Adapter<RequestMobileCredentialMutation.Data> {
  private val RESPONSE_NAMES: List<String> = listOf("requestMobileCredential")

  public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      RequestMobileCredentialMutation.Data {
    // No !! follows, unlike the required fields in the devices adapters, so a missing or null
    // result yields Data with a null field instead of an exception.
    var requestMobileCredential: RequestMobileCredentialMutation.RequestMobileCredential? = null
    while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> {
          requestMobileCredential = ClientMutationIdInputAdapter.obj().nullable()
              .fromJson(reader, customScalarAdapters)
        }
        else -> break
      }
    }

    return RequestMobileCredentialMutation.Data(
      requestMobileCredential = requestMobileCredential
    )
  }

  public override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: RequestMobileCredentialMutation.Data,
  ) {
    writeValue(writer, customScalarAdapters, value)
  }

  public fun writeValue(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: RequestMobileCredentialMutation.Data,
  ) {
    writer.name("requestMobileCredential")
    ClientMutationIdInputAdapter.obj().nullable().toJson(writer, customScalarAdapters, value.requestMobileCredential)
  }

  public const val VERSION: Int = 8
}
