/*
 * Maps CreateVehicleMutation.VehicleError2, an object with one optional code of type
 * VehicleErrorCodeEnum. The enum conversion is delegated to VehicleErrorCodeAdapter, and
 * nullable() accepts a JSON null. A missing key also leaves code null, so {} still produces
 * VehicleError2 with code null.
 */
package app.graphql.adapters

import app.graphql.operations3.CreateVehicleMutation
import app.gql.adapter.VehicleErrorCodeAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.elnorel.gql.denizen.type.VehicleErrorCodeEnum

object VehicleErrorAdapter : Adapter<CreateVehicleMutation.VehicleError2> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): CreateVehicleMutation.VehicleError2 {
    var code: VehicleErrorCodeEnum? = null

    while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> code = VehicleErrorCodeAdapter.nullable().fromJson(reader, customScalarAdapters)
        else -> break
      }
    }

    return CreateVehicleMutation.VehicleError2(
        code = code
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: CreateVehicleMutation.VehicleError2
  ) {
    // The code key is always written, with null when code is null.
    writer.name("code")
    VehicleErrorCodeAdapter.nullable().toJson(writer, customScalarAdapters, value.code)
  }

  private val RESPONSE_NAMES: List<String> = listOf("code")
}
