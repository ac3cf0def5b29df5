/*
 * Maps the data object of SwipeToOpenMutation, whose only field swipeToOpen is an optional object
 * parsed by ClientMutationIdAdapter2. The obj() wrapper opens and closes the nested object,
 * because ClientMutationIdAdapter2 itself only reads or writes the inner field. A JSON null or a
 * missing key leaves swipeToOpen null.
 */
package app.graphql.adapters

import app.graphql.operations3.SwipeToOpenMutation
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

object SwipeToOpenAdapter : Adapter<SwipeToOpenMutation.Data2> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): SwipeToOpenMutation.Data2 {
    var swipeToOpen: SwipeToOpenMutation.SwipeToOpen? = null

    while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> swipeToOpen = ClientMutationIdAdapter2.obj().nullable()
            .fromJson(reader, customScalarAdapters)
        else -> break
      }
    }

    return SwipeToOpenMutation.Data2(
        swipeToOpen = swipeToOpen
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: SwipeToOpenMutation.Data2
  ) {
    // The key is always written, with null when swipeToOpen is null.
    writer.name("swipeToOpen")
    ClientMutationIdAdapter2.obj().nullable()
        .toJson(writer, customScalarAdapters, value.swipeToOpen)
  }

  private val RESPONSE_NAMES: List<String> = listOf("swipeToOpen")
}
