/*
 * Writes the input variables of the virtual-fob creation mutation as JSON fields and never reads
 * them, since fromJson always throws. deviceProvisioningBlob is always written, while each of the
 * four Optional fields is written only when it is Optional.Present.
 */
package app.graphql.adapters

import app.graphql.operations3.CreateVirtualFobMutation
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.present

public object ProvisionDeviceInputAdapter : Adapter<CreateVirtualFobMutation> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      CreateVirtualFobMutation {
    throw IllegalStateException("Input type used in output position")
  }

  /**
   * Only field names and values are emitted, with no beginObject, so the caller must already have
   * opened the enclosing JSON object.
   */
  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: CreateVirtualFobMutation,
  ) {
    // Absent leaves the key out entirely; Present(null) writes the key followed by JSON null.
    if (value.clientMutationId is Optional.Present) {
      writer.name("clientMutationId")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters,
          value.clientMutationId)
    }
    writer.name("deviceProvisioningBlob")
    StringAdapter.toJson(writer, customScalarAdapters, value.deviceProvisioningBlob)
    if (value.legacyUserDeviceId is Optional.Present) {
      writer.name("legacyUserDeviceId")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters,
          value.legacyUserDeviceId)
    }
    if (value.tenantId is Optional.Present) {
      writer.name("tenantId")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters,
          value.tenantId)
    }
    if (value.userDeviceId is Optional.Present) {
      writer.name("userDeviceId")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters,
          value.userDeviceId)
    }
  }
}
