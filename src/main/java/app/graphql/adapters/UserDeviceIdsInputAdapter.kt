/*
 * Serializes the variables of the delete-virtual-fob mutation: an optional `clientMutationId` and
 * a required list of device ids. Reading is refused.
 */
package app.graphql.adapters

import app.graphql.operations3.DeleteVirtualFobMutation
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.present

object UserDeviceIdsInputAdapter : Adapter<DeleteVirtualFobMutation> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      DeleteVirtualFobMutation {
    // These variables are only ever sent, so parsing them is an error in every case.
    throw IllegalStateException("Input type used in output position")
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    value: DeleteVirtualFobMutation
  ) {
    // The key is sent only for `Optional.Present`. An absent value writes nothing, and
    // `Present(null)` writes an explicit null.
    if (value.clientMutationId is Optional.Present) {
      writer.name("clientMutationId")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters,
          value.clientMutationId)
    }
    // `userDeviceIds` is always written. `StringAdapter.list()` takes non-null strings, and an
    // empty list becomes `[]`.
    writer.name("userDeviceIds")
    StringAdapter.list().toJson(writer, customScalarAdapters, value.userDeviceIds)
  }
}
