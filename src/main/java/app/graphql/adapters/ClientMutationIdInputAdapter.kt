/*
 * Reads and writes the requestMobileCredential payload of the mobile-credential mutation, whose
 * only field is a nullable clientMutationId. RequestMobileCredentialAdapter reaches it through
 * obj().nullable(), so fromJson starts inside an object that is already open and writeValue only
 * emits the field name and value.
 */
package app.graphql.adapters

import app.graphql.operations3.RequestMobileCredentialMutation
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

public object ClientMutationIdInputAdapter : Adapter<RequestMobileCredentialMutation.RequestMobileCredential> {
  private val RESPONSE_NAMES: List<String> = listOf("clientMutationId")

  public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      RequestMobileCredentialMutation.RequestMobileCredential {
    // Remains null if the response omits the field or sends JSON null; neither case is treated as
    // an error.
    var clientMutationId: String? = null
    while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> {
          clientMutationId = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        }
        else -> break
      }
    }

    return RequestMobileCredentialMutation.RequestMobileCredential(
      clientMutationId = clientMutationId
    )
  }

  public override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: RequestMobileCredentialMutation.RequestMobileCredential,
  ) {
    writeValue(writer, customScalarAdapters, value)
  }

  public fun writeValue(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: RequestMobileCredentialMutation.RequestMobileCredential,
  ) {
    // The name is always written, so a null clientMutationId comes out as an explicit JSON null
    // rather than being left out.
    writer.name("clientMutationId")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.clientMutationId)
  }

  public const val VERSION: Int = 8
}
