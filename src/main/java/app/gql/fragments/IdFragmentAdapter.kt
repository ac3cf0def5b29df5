/*
 * Reads and writes NodeFragment, whose only field is id, inside a JSON object that the caller has
 * already opened.
 */
package app.gql.fragments

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object IdFragmentAdapter : Adapter<NodeFragment> {
  private val RESPONSE_NAMES: List<String> = listOf("id")

  const val VERSION: Int = 8

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      NodeFragment {
    var id: String? = null
    while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }

    // A response without id makes the !! throw NullPointerException instead of building a
    // NodeFragment.
    return NodeFragment(
      id = id!!)
  }

  fun writeData(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: NodeFragment) {
    // Only the name and value are written; the surrounding object is neither opened nor closed
    // here.
    writer.name("id")
    StringAdapter.toJson(writer, customScalarAdapters, value.id)

  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: NodeFragment) {
    IdFragmentAdapter.writeData(writer, customScalarAdapters, value)
  }
}
