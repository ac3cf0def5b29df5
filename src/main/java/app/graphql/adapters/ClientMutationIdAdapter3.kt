/*
 * Converts the UpdateMe result of the profile-photo mutation to and from JSON, carrying only its
 * nullable clientMutationId. fromJson reads from an object its caller has already opened, such as
 * the obj() wrapper in UpdateMeAdapter. toJson hands off to writeValue, which writes the field
 * without opening or closing an object.
 */
package app.graphql.adapters

import app.graphql.operations3.UpdateProfilePhotoMutation
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

public object ClientMutationIdAdapter3 : Adapter<UpdateProfilePhotoMutation.UpdateMe> {
  private val RESPONSE_NAMES: List<String> = listOf("clientMutationId")

  public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      UpdateProfilePhotoMutation.UpdateMe {
    var clientMutationId: String? = null
    while (true) {
      // selectName returns 0 for clientMutationId and -1 once the object ends, which exits the
      // loop; if the field never appears, clientMutationId stays null.
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> {
          clientMutationId = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        }
        else -> break
      }
    }

    return UpdateProfilePhotoMutation.UpdateMe(
      clientMutationId = clientMutationId
    )
  }

  public override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: UpdateProfilePhotoMutation.UpdateMe,
  ) {
    writeValue(writer, customScalarAdapters, value)
  }

  public fun writeValue(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: UpdateProfilePhotoMutation.UpdateMe,
  ) {
    writer.name("clientMutationId")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.clientMutationId)
  }

  public const val VERSION: Int = 8
}
