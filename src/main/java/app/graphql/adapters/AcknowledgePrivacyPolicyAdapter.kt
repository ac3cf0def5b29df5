/*
 * Converts the data of the privacy-policy acknowledgement mutation between JSON and
 * `AcknowledgePrivacyPolicyMutation.Data`. Both directions handle the single
 * `acknowledgePrivacyPolicy` key and hand its nested object to `ClientMutationIdAdapter`, wrapped
 * so that it reads or writes a whole object that may be null.
 */
package app.graphql.adapters

import app.graphql.operations3.AcknowledgePrivacyPolicyMutation
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

object AcknowledgePrivacyPolicyAdapter :
  Adapter<AcknowledgePrivacyPolicyMutation.Data> {
  private val RESPONSE_NAMES: List<String> = listOf("acknowledgePrivacyPolicy")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      AcknowledgePrivacyPolicyMutation.Data {
    var acknowledgePrivacyPolicy: AcknowledgePrivacyPolicyMutation.AcknowledgePrivacyPolicy? = null
    while (true) {
      // `selectName` gives the index of the next key found in `RESPONSE_NAMES`, so 0 means
      // `acknowledgePrivacyPolicy`, and any other result ends the loop. If the key never appears,
      // the field stays null.
      when (reader.selectName(RESPONSE_NAMES)) {
        // `obj()` opens and closes the nested JSON object around the inner adapter, and
        // `nullable()` turns a JSON null into a Kotlin null before the object is read.
        0 -> acknowledgePrivacyPolicy =
            ClientMutationIdAdapter.obj().nullable().fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    return AcknowledgePrivacyPolicyMutation.Data(
      acknowledgePrivacyPolicy = acknowledgePrivacyPolicy
    )
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    value: AcknowledgePrivacyPolicyMutation.Data
  ) {
    writer.name("acknowledgePrivacyPolicy")
    // The key is written even when the value is null, so the output always carries
    // `acknowledgePrivacyPolicy`.
    ClientMutationIdAdapter.obj().nullable().toJson(writer, customScalarAdapters,
        value.acknowledgePrivacyPolicy)
  }
}
