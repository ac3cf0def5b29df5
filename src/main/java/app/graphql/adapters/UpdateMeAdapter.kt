/*
 * Converts the top-level data of the profile-photo mutation, whose only field, updateMe, may be
 * null. ClientMutationIdAdapter3, wrapped in obj() and nullable(), handles the nested value in
 * both directions. A JSON null therefore becomes a null updateMe, and an object is opened around
 * the clientMutationId field.
 */
package app.graphql.adapters

import app.graphql.operations3.UpdateProfilePhotoMutation
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

public object UpdateMeAdapter : Adapter<UpdateProfilePhotoMutation.Data> {
  private val RESPONSE_NAMES: List<String> = listOf("updateMe")

  public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      UpdateProfilePhotoMutation.Data {
    var updateMe: UpdateProfilePhotoMutation.UpdateMe? = null
    while (true) {
      // selectName returns 0 for updateMe and -1 at the end of the object; if updateMe never
      // appears, Data is built with null.
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> {
          updateMe = ClientMutationIdAdapter3.obj().nullable()
              .fromJson(reader, customScalarAdapters)
        }
        else -> break
      }
    }

    return UpdateProfilePhotoMutation.Data(
      updateMe = updateMe
    )
  }

  public override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: UpdateProfilePhotoMutation.Data,
  ) {
    writeValue(writer, customScalarAdapters, value)
  }

  public fun writeValue(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: UpdateProfilePhotoMutation.Data,
  ) {
    writer.name("updateMe")
    ClientMutationIdAdapter3.obj().nullable().toJson(writer, customScalarAdapters, value.updateMe)
  }

  public const val VERSION: Int = 8
}
