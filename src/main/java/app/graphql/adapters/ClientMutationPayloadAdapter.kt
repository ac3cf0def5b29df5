/*
 * Reads and writes the call-elevator payload, which holds a single nullable `clientMutationId`
 * string. `fromJson` loops over the keys of the object, keeps the one it knows and builds
 * `CallElevatorPayload`. `toJson` always writes that one key.
 */
package app.graphql.adapters

import app.graphql.operations3.CallElevatorMutation
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object ClientMutationPayloadAdapter : Adapter<CallElevatorMutation.CallElevatorPayload> {
  private val RESPONSE_NAMES: List<String> = listOf("clientMutationId")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      CallElevatorMutation.CallElevatorPayload {
    var clientMutationId: String? = null
    while (true) {
      // Index 0 is the only match in `RESPONSE_NAMES`. Any other result ends the loop, so a
      // missing key leaves `clientMutationId` null.
      when (reader.selectName(RESPONSE_NAMES)) {
        // `NullableStringAdapter` accepts a JSON null here, where `StringAdapter` would not.
        0 -> clientMutationId = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    return CallElevatorMutation.CallElevatorPayload(
      clientMutationId = clientMutationId
    )
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    value: CallElevatorMutation.CallElevatorPayload
  ) {
    writer.name("clientMutationId")
    // A null value is written as a JSON null rather than skipped.
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.clientMutationId)
  }
}
