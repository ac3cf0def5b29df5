/*
 * Writes the variables of the profile photo update mutation: the required photoId, then an
 * optional clientMutationId. Reading is refused because the type is only used as input.
 */
package app.graphql.adapters

import app.graphql.operations3.UpdateProfilePhotoMutation
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.present

object PhotoIdInputAdapter : Adapter<UpdateProfilePhotoMutation> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      UpdateProfilePhotoMutation {
    // No response ever holds this type, so reaching this line throws IllegalStateException.
    throw IllegalStateException("Input type used in output position")
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: UpdateProfilePhotoMutation,
  ) {
    writer.name("photoId")
    StringAdapter.toJson(writer, customScalarAdapters, value.photoId)
    // Absent leaves the key out. Present(null) writes "clientMutationId": null.
    if (value.clientMutationId is Optional.Present) {
      writer.name("clientMutationId")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters,
          value.clientMutationId)
    }
  }
}
