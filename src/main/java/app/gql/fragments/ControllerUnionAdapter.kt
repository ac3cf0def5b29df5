/*
 * Reads and writes AccessPointFragment.Node, whose concrete shape depends on __typename. Reading
 * takes __typename first. For each of two type conditions it checks whether that name matches and,
 * if so, rewinds and parses the whole object with the matching adapter. A result with neither part
 * set is valid. Writing emits __typename followed by whichever parts are non-null, all inside the
 * one object.
 */
package app.gql.fragments

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.evaluate
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.possibleTypes

object ControllerUnionAdapter : Adapter<AccessPointFragment.Node> {
  private val RESPONSE_NAMES: List<String> = listOf("__typename")

  const val VERSION: Int = 8

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      AccessPointFragment.Node {
    var __typename: String? = null
    while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }

    // A missing __typename throws IllegalStateException here, since the type checks below cannot
    // run without it.
    checkNotNull(__typename) {
      "__typename was not found"
    }

    var onIntercom: AccessPointFragment.OnIntercom? = null
    var onCloudBasedAccessController: AccessPointFragment.OnCloudBasedAccessController? = null
    // evaluate is true when __typename is among the listed possible types. For example, "Intercom"
    // fills onIntercom and leaves onCloudBasedAccessController null.
    if (possibleTypes("Intercom").evaluate(
        customScalarAdapters.adapterContext.variables(), __typename,
        customScalarAdapters.adapterContext, null)) {
      // Each branch rewinds so that its adapter sees the object from its first field.
      reader.rewind()
      onIntercom = DeviceInfoAdapter.fromJson(reader, customScalarAdapters)
    }

    if (possibleTypes("CloudBasedAccessController").evaluate(
        customScalarAdapters.adapterContext.variables(), __typename,
        customScalarAdapters.adapterContext, null)) {
      reader.rewind()
      onCloudBasedAccessController = ReaderSerialNumbersAdapter.fromJson(reader, customScalarAdapters)
    }


    return AccessPointFragment.Node(
      __typename = __typename,
      onIntercom = onIntercom,
      onCloudBasedAccessController = onCloudBasedAccessController)
  }

  fun writeData(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: AccessPointFragment.Node) {
    writer.name("__typename")
    StringAdapter.toJson(writer, customScalarAdapters, value.__typename)

    value.onIntercom?.let { DeviceInfoAdapter.toJson(writer, customScalarAdapters, it)
    }
    value.onCloudBasedAccessController?.let { ReaderSerialNumbersAdapter.writeData(writer, customScalarAdapters, it)
    }
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: AccessPointFragment.Node) {
    ControllerUnionAdapter.writeData(writer, customScalarAdapters, value)
  }
}
