/*
 * Reads and writes the payload of the virtual fob delete mutation, which holds an optional client
 * mutation id and a list of failed entries. DeleteVirtualFobDataAdapter reaches this adapter
 * through obj().nullable(), which supplies the object braces and the null handling that this
 * adapter leaves out.
 */
package app.graphql.adapters

import app.graphql.operations3.DeleteVirtualFobMutation
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list

object ClientMutationFailedAdapter : Adapter<DeleteVirtualFobMutation.DeleteVirtualFob> {
  const val BATCH_SIZE: Int = 8

  private val FIELD_NAMES: List<String> = listOf(
    "clientMutationId",
    "failed",
  )

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): DeleteVirtualFobMutation.DeleteVirtualFob {
    var _clientMutationId: String? = null
    var _failed: List<String>? = null
    while (true) {
      when (reader.selectName(FIELD_NAMES)) {
        0 -> _clientMutationId = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        // list() wraps StringAdapter, so each item is read as a required string.
        1 -> _failed = StringAdapter.list().fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    return DeleteVirtualFobMutation.DeleteVirtualFob(
      clientMutationId = _clientMutationId,
      failed = _failed!!
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: DeleteVirtualFobMutation.DeleteVirtualFob) {
    writeValue(writer, customScalarAdapters, value)
  }

  fun writeValue(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`: DeleteVirtualFobMutation.DeleteVirtualFob) {
    // Both keys are always written, so a null clientMutationId comes out as an explicit JSON null
    // rather than being left out.
    writer.name("clientMutationId")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.clientMutationId)
    writer.name("failed")
    StringAdapter.list().toJson(writer, customScalarAdapters, value.failed)
  }
}
