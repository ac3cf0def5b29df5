/*
 * Serializes the variables of the privacy-policy acknowledgement mutation: a required `version`
 * string and an optional `clientMutationId`. Like the other input adapters, it only writes.
 */
package app.graphql.adapters

import app.graphql.operations3.AcknowledgePrivacyPolicyMutation
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.present

object VersionInputAdapter : Adapter<AcknowledgePrivacyPolicyMutation> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      AcknowledgePrivacyPolicyMutation {
    // Input objects never appear in a response, so reading always throws `IllegalStateException`.
    throw IllegalStateException("Input type used in output position")
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    value: AcknowledgePrivacyPolicyMutation
  ) {
    // `version` is always written first, with `StringAdapter`, so it cannot be null.
    writer.name("version")
    StringAdapter.toJson(writer, customScalarAdapters, value.version)
    // If `clientMutationId` is `Optional.Absent`, the key is left out. If it is present, it
    // follows `version`, and a null inside it is written as a JSON null.
    if (value.clientMutationId is Optional.Present) {
      writer.name("clientMutationId")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters,
          value.clientMutationId)
    }
  }
}
