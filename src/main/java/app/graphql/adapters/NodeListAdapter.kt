/*
 * Maps TenantVehiclesQuery response data to and from JSON. The data holds one nodes list, and
 * TenantAdapter2 reads and writes each element, any of which may be null, through a buffered,
 * nullable list wrapper.
 */
package app.graphql.adapters

import app.graphql.operations3.TenantVehiclesQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

object NodeListAdapter : Adapter<TenantVehiclesQuery.Data> {
  override fun fromJson(
      reader: JsonReader,
      customScalarAdapters: CustomScalarAdapters,
  ): TenantVehiclesQuery.Data {
    var nodes: List<TenantVehiclesQuery.Node?>? = null

    while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        // obj(true) buffers each element object, so the reader can be rewound inside it while the
        // element is decoded.
        0 ->
            nodes = TenantAdapter2.obj(true).nullable().list().fromJson(reader,
            customScalarAdapters)
        else -> break
      }
    }
    // The !! throws if the response had no nodes key, because nodes then stays null.
    return TenantVehiclesQuery.Data(
        nodes = nodes!!,
    )
  }

  override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: TenantVehiclesQuery.Data,
  ) {
    writer.name("nodes")
    TenantAdapter2.obj(true).nullable().list().toJson(writer, customScalarAdapters,
        value.nodes)
  }

  private val RESPONSE_NAMES: List<String> = listOf("nodes")
}
