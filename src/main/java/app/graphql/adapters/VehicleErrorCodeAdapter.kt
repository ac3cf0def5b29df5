/*
 * Converts the Error object of UpdateVehicleMutation, which holds one nullable code, to and from
 * JSON. The enum value is parsed and written by a separate adapter of the same simple name in
 * app.gql.adapter.
 */
package app.graphql.adapters

import app.graphql.operations3.UpdateVehicleMutation
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.elnorel.gql.denizen.type.VehicleErrorCodeEnum

object VehicleErrorCodeAdapter : Adapter<UpdateVehicleMutation.Error> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      UpdateVehicleMutation.Error {
    var code: VehicleErrorCodeEnum? = null

    while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        // The fully qualified name selects the app.gql.adapter enum adapter and not this object,
        // which would need an Error object, not an enum. An absent or null code leaves code null.
        0 -> code = app.gql.adapter.VehicleErrorCodeAdapter.nullable().fromJson(reader,
            customScalarAdapters)
        else -> break
      }
    }
    return UpdateVehicleMutation.Error(
        code = code,
    )
  }

  override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: UpdateVehicleMutation.Error,
  ) {
    // The code key is always written, with a JSON null when code is null.
    writer.name("code")
    app.gql.adapter.VehicleErrorCodeAdapter.nullable().toJson(writer, customScalarAdapters,
        value.code)
  }

  private val RESPONSE_NAMES: List<String> = listOf("code")
}
