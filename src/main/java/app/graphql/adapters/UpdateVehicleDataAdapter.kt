/*
 * Converts UpdateVehicleMutation data to and from JSON. The data is one nullable updateVehicle
 * object read and written through VehicleMutationPayloadAdapter. A response without that key
 * yields Data with updateVehicle set to null instead of failing.
 */
package app.graphql.adapters

import app.graphql.operations3.UpdateVehicleMutation
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

object UpdateVehicleDataAdapter : Adapter<UpdateVehicleMutation.Data> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      UpdateVehicleMutation.Data {
    var updateVehicle: UpdateVehicleMutation.UpdateVehicle? = null

    while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        // obj() wraps the payload adapter for a nested JSON object, and nullable() lets a JSON
        // null pass through as Kotlin null.
        0 ->updateVehicle =
            VehicleMutationPayloadAdapter.obj().nullable().fromJson(reader,
            customScalarAdapters)
        else -> break
      }
    }
    return UpdateVehicleMutation.Data(
        updateVehicle = updateVehicle,
    )
  }

  override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: UpdateVehicleMutation.Data,
  ) {
    // The updateVehicle key is always emitted, holding null when there is no payload.
    writer.name("updateVehicle")
    VehicleMutationPayloadAdapter.obj().nullable().toJson(writer,
        customScalarAdapters, value.updateVehicle)
  }

  private val RESPONSE_NAMES: List<String> = listOf("updateVehicle")
}
