/*
 * Writes DeleteVehicleMutation's variables as JSON fields for Apollo, in this order: the optional
 * clientMutationId, then the required tenantId and vehicleId as strings.
 */
package app.graphql.adapters

import app.graphql.operations3.DeleteVehicleMutation
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.present

/**
 * Writes the variables of DeleteVehicleMutation. It only serializes: the mutation is never read
 * from a response.
 */
object DeleteVehicleVariablesAdapter : Adapter<DeleteVehicleMutation> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      DeleteVehicleMutation {
    // The type only ever appears as input, so reading it fails with IllegalStateException.
    throw IllegalStateException("Input type used in output position")
  }

  /**
   * Only names and values are written, so the caller must already have opened the enclosing JSON
   * object and must close it.
   */
  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    value: DeleteVehicleMutation
  ) {
    // An absent clientMutationId is left out; Present(null) writes an explicit null.
    if (value.clientMutationId is Optional.Present) {
      writer.name("clientMutationId")
      // present() wraps the nullable string adapter so that it unwraps the Optional.Present value
      // before writing it.
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.clientMutationId)
    }
    writer.name("tenantId")
    StringAdapter.toJson(writer, customScalarAdapters, value.tenantId)
    writer.name("vehicleId")
    StringAdapter.toJson(writer, customScalarAdapters, value.vehicleId)
  }
}
