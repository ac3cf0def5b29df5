/*
 * Decodes a FetchSmartLockQuery node into Node, reading __typename and id first and adding the
 * SmartLock fragment only when __typename is one of the SmartLock possible types. In that case the
 * reader is rewound and SmartLockFragmentAdapter reads the same object, rewinding again for
 * DeviceAdapter, so one object is read up to three times. toJson mirrors this layout within one
 * object.
 */
package app.graphql.adapters

import app.graphql.operations3.FetchSmartLockQuery.Node
import app.graphql.operations3.FetchSmartLockQuery.OnSmartLock
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.evaluate
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.possibleTypes

object SmartLockTypeAdapter : Adapter<Node> {
  private val FIELD_NAMES = listOf("__typename", "id")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): Node {
    var __typename: kotlin.String? = null
    var id: kotlin.String? = null
    // Null unless the SmartLock test passes; for other types Node carries only __typename and id.
    var _onSmartLock: OnSmartLock? = null
    while(true) {
      when (reader.selectName(FIELD_NAMES)) {
        0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
        1 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    // Fails with IllegalStateException when no __typename key is read, since the fragment choice
    // depends on it.
    check(__typename != null) {
      "__typename was not found"
    }
    // The SmartLock fragment is read from the same object again when the type matches
    if (possibleTypes("SmartLock").evaluate(customScalarAdapters.adapterContext.variables(), __typename, customScalarAdapters.adapterContext, null)) {
      reader.rewind()
      _onSmartLock = SmartLockFragmentAdapter.fromJson(reader, customScalarAdapters)
    }
    // id!! throws NullPointerException for an object with no id.
    return Node(
      __typename = __typename,
      id = id!!,
      onSmartLock = _onSmartLock
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: Node) {
    writer.name("__typename")
    StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
    writer.name("id")
    StringAdapter.toJson(writer, customScalarAdapters, value.id)
    // A null onSmartLock writes nothing more, so non-SmartLock nodes are written as just
    // __typename and id.
    value.onSmartLock?.let { _onSmartLock ->
      SmartLockFragmentAdapter.toJson(writer, customScalarAdapters, _onSmartLock)
    }
  }
}
