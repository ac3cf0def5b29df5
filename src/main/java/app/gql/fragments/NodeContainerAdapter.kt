/*
 * Converts the devices container of AccessPointFragment, whose only key holds a list of controller
 * nodes parsed by ControllerUnionAdapter.
 */
package app.gql.fragments

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object NodeContainerAdapter : Adapter<AccessPointFragment.Devices> {
  const val BUFFER_SIZE: Int = 8

  private val FIELD_NAMES: List<String> = listOf("nodes")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      AccessPointFragment.Devices {
    var nodes: List<AccessPointFragment.Node?>? = null

    while(true) {
      when (reader.selectName(FIELD_NAMES)) {
        // The wrappers apply from the inside out. Each element is a buffered object that may be
        // null, the elements form a list, and the whole list may be null. So [null, {...}] gives a
        // two-element list whose first entry is null, and a null "nodes" gives a null list.
        0 -> nodes =
            ControllerUnionAdapter.obj(true).nullable().list().nullable().fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    return AccessPointFragment.Devices(
      nodes = nodes
    )
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: AccessPointFragment.Devices
  ) {
    writer.name("nodes")
    ControllerUnionAdapter.obj(true).nullable().list().nullable().toJson(writer, customScalarAdapters, value.nodes)
  }
}
