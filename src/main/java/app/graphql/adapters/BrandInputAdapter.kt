/*
 * Writes the variables of the mobile credential request mutation into a JSON object. It never
 * reads them back, because the type is only ever sent as input. toJson writes an optional
 * clientMutationId first and then the required brand string.
 */
package app.graphql.adapters

import app.graphql.operations3.RequestMobileCredentialMutation
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.present

object BrandInputAdapter : Adapter<RequestMobileCredentialMutation> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      RequestMobileCredentialMutation {
    // Reading this type from a response always fails at once with IllegalStateException.
    throw IllegalStateException("Input type used in output position")
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: RequestMobileCredentialMutation,
  ) {
    // If the value is Optional.Absent, the key is left out entirely. If it is Present(null), the
    // nullable adapter writes an explicit null.
    if (value.clientMutationId is Optional.Present) {
      writer.name("clientMutationId")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters,
          value.clientMutationId)
    }
    writer.name("brand")
    StringAdapter.toJson(writer, customScalarAdapters, value.brand)
  }
}
