/*
 * Decodes and encodes Node1 of TenantVehiclesQuery. It reads __typename, rewinds, and always lets
 * VehicleAdapter parse the whole object into vehicleFragment. Encoding writes __typename, followed
 * by the fragment fields in the same object.
 */
package app.graphql.adapters

import app.gql.fragments.VehicleAdapter
import app.graphql.operations3.TenantVehiclesQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object TypenameWrapperAdapter : Adapter<TenantVehiclesQuery.Node1> {
  override fun fromJson(
      reader: JsonReader,
      customScalarAdapters: CustomScalarAdapters,
  ): TenantVehiclesQuery.Node1 {
    var __typename: String? = null

    while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0 ->
            __typename = StringAdapter.fromJson(reader,
            customScalarAdapters)
        else -> break
      }
    }
    // Without this rewind VehicleAdapter would start after the fields this loop already read.
    reader.rewind()
    val vehicleFragment = VehicleAdapter.fromJson(reader, customScalarAdapters)
    return TenantVehiclesQuery.Node1(
        __typename = __typename!!,
        vehicleFragment = vehicleFragment,
    )
  }

  override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: TenantVehiclesQuery.Node1,
  ) {
    writer.name("__typename")
    StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
    // VehicleAdapter writes into the object already open here, so its fields sit beside
    // __typename.
    VehicleAdapter.toJson(writer, customScalarAdapters, value.vehicleFragment)
  }

  private val RESPONSE_NAMES: List<String> = listOf("__typename")
}
