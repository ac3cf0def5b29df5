/*
 * Serializes the CreateVehicleMutation variables to JSON. Reading them back is not supported,
 * because fromJson only throws. toJson always writes tenantId and vehicle, and writes
 * clientMutationId only when a value was supplied.
 */
package app.graphql.adapters

import app.graphql.operations3.CreateVehicleMutation
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.present

object CreateVehicleInputAdapter : Adapter<CreateVehicleMutation> {
public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      CreateVehicleMutation {
    // Variables only travel outward, so any attempt to parse them from a response fails here at
    // once.
    throw IllegalStateException("Input type used in output position")
  }

  public override fun toJson(
    writer: JsonWriter,
    adapters: CustomScalarAdapters,
    `value`: CreateVehicleMutation,
  ) {
    // An Optional.Absent value leaves the key out entirely, while Optional.Present(null) still
    // writes "clientMutationId": null. present() unwraps the Optional before the nullable string
    // adapter runs.
    if (value.clientMutationId is Optional.Present) {
      var __clientMutationId = value.clientMutationId
      writer.name("clientMutationId")
      NullableStringAdapter.present().toJson(writer, adapters,
          __clientMutationId)
    }
    var __tenantId = value.tenantId
    writer.name("tenantId")
    StringAdapter.toJson(writer, adapters, __tenantId)
    var __vehicle = value.vehicle
    writer.name("vehicle")
    // obj() wraps VehicleInputAdapter so that the vehicle is written as its own nested JSON
    // object.
    app.gql.adapter.VehicleInputAdapter.obj().toJson(writer, adapters, __vehicle)
  }
}
