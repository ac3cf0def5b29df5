/*
 * Maps the privacy policy acknowledgement mutation payload, which holds only a nullable client
 * mutation id, to and from JSON. fromJson returns a model whose id stays null when the key is
 * missing or null, and writeValue always emits the key.
 */
package app.graphql.adapters

import app.graphql.operations3.AcknowledgePrivacyPolicyMutation
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object ClientMutationIdAdapter : Adapter<AcknowledgePrivacyPolicyMutation.AcknowledgePrivacyPolicy> {
  const val BATCH_SIZE: Int = 8

  private val FIELD_NAMES: List<String> = listOf(
    "clientMutationId",
  )

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AcknowledgePrivacyPolicyMutation.AcknowledgePrivacyPolicy {
    var _clientMutationId: String? = null
    // The loop keeps reading until selectName returns anything but 0, the only index this one-name
    // list can produce, and then falls through to build the result.
    while (true) {
      when (reader.selectName(FIELD_NAMES)) {
        0 -> _clientMutationId = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    return AcknowledgePrivacyPolicyMutation.AcknowledgePrivacyPolicy(
      clientMutationId = _clientMutationId
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: AcknowledgePrivacyPolicyMutation.AcknowledgePrivacyPolicy) {
    writeValue(writer, customScalarAdapters, value)
  }

  fun writeValue(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`: AcknowledgePrivacyPolicyMutation.AcknowledgePrivacyPolicy) {
    writer.name("clientMutationId")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.clientMutationId)
  }
}
