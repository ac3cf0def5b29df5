/*
 * Handles the top-level data object of the virtual fob delete mutation, whose single field holds
 * the payload decoded by ClientMutationFailedAdapter. A missing or null deleteVirtualFob gives
 * Data with a null field instead of an error.
 */
package app.graphql.adapters

import app.graphql.operations3.DeleteVirtualFobMutation
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

object DeleteVirtualFobDataAdapter : Adapter<DeleteVirtualFobMutation.Data> {
  const val BATCH_SIZE: Int = 8

  private val FIELD_NAMES: List<String> = listOf(
    "deleteVirtualFob",
  )

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): DeleteVirtualFobMutation.Data {
    var _deleteVirtualFob: DeleteVirtualFobMutation.DeleteVirtualFob? = null
    while (true) {
      when (reader.selectName(FIELD_NAMES)) {
        // obj() opens and closes the nested JSON object around ClientMutationFailedAdapter, which
        // reads only fields. nullable() turns a JSON null into a Kotlin null before that adapter
        // is reached.
        0 -> _deleteVirtualFob = ClientMutationFailedAdapter.obj().nullable().fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    return DeleteVirtualFobMutation.Data(
      deleteVirtualFob = _deleteVirtualFob
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: DeleteVirtualFobMutation.Data) {
    writeValue(writer, customScalarAdapters, value)
  }

  fun writeValue(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`: DeleteVirtualFobMutation.Data) {
    writer.name("deleteVirtualFob")
    // Writing mirrors reading, so a null payload is written as a JSON null under the same key.
    ClientMutationFailedAdapter.obj().nullable().toJson(writer, customScalarAdapters, value.deleteVirtualFob)
  }
}
