/*
 * Converts the swipeToOpen payload between JSON and SwipeToOpenMutation.SwipeToOpen, which holds
 * only a nullable clientMutationId string. toJson writes only the field and not the braces, so an
 * enclosing object adapter, such as the one obj() builds, opens and closes the object.
 */
package app.graphql.adapters

import app.graphql.operations3.SwipeToOpenMutation
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object ClientMutationIdAdapter2 : Adapter<SwipeToOpenMutation.SwipeToOpen> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): SwipeToOpenMutation.SwipeToOpen {
    var clientMutationId: String? = null

    // The loop reads names until selectName returns an index outside RESPONSE_NAMES. A missing
    // clientMutationId key leaves the value null without any error.
    while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> clientMutationId = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }

    return SwipeToOpenMutation.SwipeToOpen(
        clientMutationId = clientMutationId
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: SwipeToOpenMutation.SwipeToOpen
  ) {
    writer.name("clientMutationId")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.clientMutationId)
  }

  /**
   * selectName reports a match by its position in this list, so clientMutationId must stay at
   * index 0.
   */
  private val RESPONSE_NAMES: List<String> = listOf("clientMutationId")
}
