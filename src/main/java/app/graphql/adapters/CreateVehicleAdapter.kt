/*
 * Maps the top-level data of CreateVehicleMutation, whose single createVehicle field is an
 * optional payload object handled by MutationPayloadAdapter. It uses obj() without buffering, so
 * the payload adapter reads the stream once from front to back. nullable() turns a JSON null into
 * a null createVehicle.
 */
package app.graphql.adapters

import app.graphql.operations3.CreateVehicleMutation
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

object CreateVehicleAdapter : Adapter<CreateVehicleMutation.CreateVehicleResponseData> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): CreateVehicleMutation.CreateVehicleResponseData {
    var createVehicle: CreateVehicleMutation.CreatePayload? = null

    // A response without the createVehicle key also ends with createVehicle null, since the
    // variable starts as null and nothing checks it.
    while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> createVehicle = MutationPayloadAdapter.obj().nullable()
            .fromJson(reader, customScalarAdapters)
        else -> break
      }
    }

    return CreateVehicleMutation.CreateVehicleResponseData(
        createVehicle = createVehicle
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: CreateVehicleMutation.CreateVehicleResponseData
  ) {
    // The createVehicle key is always written, with a null value when the payload is null rather
    // than being left out.
    writer.name("createVehicle")
    MutationPayloadAdapter.obj().nullable().toJson(writer, customScalarAdapters, value.createVehicle)
  }

  private val RESPONSE_NAMES: List<String> = listOf("createVehicle")
}
