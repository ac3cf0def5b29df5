/*
 * Converts the payload returned by UpdateVehicleMutation. It holds an optional client mutation id,
 * a required list of errors read by VehicleErrorCodeAdapter, and an optional vehicle read by
 * TypenameWithValueAdapter. fromJson dispatches each known key by its index in RESPONSE_NAMES, and
 * toJson writes all three keys in that same order, null ones included.
 */
package app.graphql.adapters

import app.graphql.operations3.UpdateVehicleMutation
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

object VehicleMutationPayloadAdapter: Adapter<UpdateVehicleMutation.UpdateVehicle> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): UpdateVehicleMutation.UpdateVehicle {
    var clientMutationId: String? = null
    var errors: List<UpdateVehicleMutation.Error>? = null
    var vehicle: UpdateVehicleMutation.Vehicle? = null
    @Suppress("NAME_SHADOWING")
    while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0    -> clientMutationId = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        // errors has no nullable(), so it must be an array of objects, and an empty array gives an
        // empty list.
        1    -> errors = VehicleErrorCodeAdapter.obj().list().fromJson(reader, customScalarAdapters)
        // obj(true) gives the vehicle object a buffered reader, so the nested adapter can rewind
        // within it.
        2    -> vehicle = TypenameWithValueAdapter.obj(true).nullable().fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    // errors!! makes the errors key mandatory, so a payload holding only vehicle throws
    // NullPointerException here.
    return UpdateVehicleMutation.UpdateVehicle(
        clientMutationId = clientMutationId,
        errors = errors!!,
        vehicle = vehicle
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: UpdateVehicleMutation.UpdateVehicle) {
    writer.name("clientMutationId")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.clientMutationId)

    writer.name("errors")
    VehicleErrorCodeAdapter.obj().list().toJson(writer, customScalarAdapters, value.errors)

    writer.name("vehicle")
    TypenameWithValueAdapter.obj(true).nullable().toJson(writer, customScalarAdapters, value.vehicle)
  }

  /**
   * Indexes 0, 1 and 2 in fromJson follow this order, so reordering the list without changing the
   * when would swap fields.
   */
  private val RESPONSE_NAMES = listOf("clientMutationId", "errors", "vehicle")

  public const val version = 8
}
