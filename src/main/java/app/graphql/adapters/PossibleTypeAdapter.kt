/*
 * Reads a device node in two passes. It first finds __typename, and if that type matches
 * GoogleDevice, it rewinds and parses the same object again into the GoogleDevice fragment.
 * Writing emits __typename and then the fragment's fields, if there are any, into that same
 * object.
 */
package app.graphql.adapters

import app.graphql.operations3.CurrentUserDevicesQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.evaluate
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.possibleTypes

object PossibleTypeAdapter : Adapter<CurrentUserDevicesQuery.Node> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      CurrentUserDevicesQuery.Node {
    var _typename: String? = null
    while (true) {
      // Only __typename is taken on this pass. Every other key is skipped here and read only after
      // the rewind.
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> _typename = StringAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    // A node with no __typename fails here with IllegalStateException.
    var __typename = _typename ?: throw IllegalStateException("__typename was not found")
    var typenameFragment: CurrentUserDevicesQuery.OnGoogleDevice? = null
    // evaluate is given the operation variables and the adapter context. For any typename it does
    // not match, onGoogleDevice stays null and the rest of the node is not read again.
    if (possibleTypes("GoogleDevice").evaluate(customScalarAdapters.adapterContext.variables(),
        __typename, customScalarAdapters.adapterContext, null)) {
      // The rewind depends on the buffered object that obj(true) supplies in NodePageAdapter.
      // Without it, the fragment adapter would start after the fields already consumed.
      reader.rewind()
      typenameFragment = TypenameFragmentAdapter2.fromJson(reader, customScalarAdapters)
    }
    return CurrentUserDevicesQuery.Node(__typename, typenameFragment)
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: CurrentUserDevicesQuery.Node,
  ) {
    writer.name("__typename")
    StringAdapter.toJson(writer, customScalarAdapters, value.__typename)

    // The fragment's fields go into the same JSON object right after __typename, not under a
    // nested key.
    value.onGoogleDevice?.let { TypenameFragmentAdapter2.toJson(writer, customScalarAdapters, it) }
  }

  private val RESPONSE_NAMES: List<String> = listOf("__typename")
}
