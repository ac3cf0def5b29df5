/*
 * Reads and writes the devices page of the current-user devices query: a nullable list of nullable
 * nodes plus a required pageInfo. Nodes go through PossibleTypeAdapter and pageInfo goes through
 * TypenameNodeAdapter4, each wrapped as a buffered object adapter.
 */
package app.graphql.adapters

import app.graphql.operations3.CurrentUserDevicesQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

object NodePageAdapter : Adapter<CurrentUserDevicesQuery.Devices> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      CurrentUserDevicesQuery.Devices {
    var _nodes: List<CurrentUserDevicesQuery.Node?>? = null
    var _pageInfo: CurrentUserDevicesQuery.PageInfo? = null
    while (true) {
      // selectName returns the index of the next key found in RESPONSE_NAMES, skipping unknown
      // keys, and returns -1 at the end of the object, which ends the loop. A repeated key
      // overwrites the earlier value.
      when (reader.selectName(RESPONSE_NAMES)) {
        // obj(true) buffers each node so that PossibleTypeAdapter can rewind and re-read it. A
        // JSON null list or a null element stays null.
        0 -> _nodes =
            PossibleTypeAdapter.obj(true).nullable().list().nullable().fromJson(reader,
            customScalarAdapters)
        1 -> _pageInfo = TypenameNodeAdapter4.obj(true).fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    return CurrentUserDevicesQuery.Devices(
        nodes = _nodes,
        pageInfo = _pageInfo!!
    )
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: CurrentUserDevicesQuery.Devices,
  ) {
    writer.name("nodes")
    PossibleTypeAdapter.obj(true).nullable().list().nullable().toJson(writer,
        customScalarAdapters, value.nodes)
    writer.name("pageInfo")
    TypenameNodeAdapter4.obj(true).toJson(writer, customScalarAdapters, value.pageInfo)
  }

  private val RESPONSE_NAMES: List<String> = listOf("nodes", "pageInfo")
}
