/*
 * Decodes and encodes a `PeltaLinNode`, which holds its `__typename` and an `onPeltaLin` part read
 * from the same JSON object. The first pass takes only the typename. The reader then rewinds, and
 * `TypedRefAdapter` parses the object again from its start, whatever the typename is.
 */
package app.graphql.adapters

import app.graphql.operations3.TenantDorneLorQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object TypenameNodeAdapter : Adapter<TenantDorneLorQuery.PeltaLinNode> {
  private val RESPONSE_NAMES: List<String> = listOf("__typename")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      TenantDorneLorQuery.PeltaLinNode {
    var typename: String? = null
    while (true) {
      // Only `__typename` is matched on this pass, and every other key is left for
      // `TypedRefAdapter` after the rewind.
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    // `rewind` works only when the reader is positioned inside a buffered object.
    // `NodesDataAdapter` uses `obj(true)` for this reason.
    reader.rewind()
    val onPeltaLin = TypedRefAdapter.fromJson(reader, customScalarAdapters)
    return TenantDorneLorQuery.PeltaLinNode(
      __typename = typename!!,
      onPeltaLin = onPeltaLin
    )
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    value: TenantDorneLorQuery.PeltaLinNode
  ) {
    writer.name("__typename")
    StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
    // The fields of onPeltaLin are written flat beside __typename, in the same object.
    TypedRefAdapter.toJson(writer, customScalarAdapters, value.onPeltaLin)
  }
}
