/*
 * Decodes and encodes the response data of CallElevatorMutation, which holds one callElevator
 * field. The nested payload goes through ClientMutationPayloadAdapter wrapped with
 * obj().nullable(), so a JSON null maps to a null callElevator and back.
 */
package app.graphql.adapters

import app.graphql.operations3.CallElevatorMutation.CallElevatorPayload
import app.graphql.operations3.CallElevatorMutation.CallElevatorResponseData
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

object CallElevatorAdapter : Adapter<CallElevatorResponseData> {
  private val FIELD_NAMES = listOf("callElevator")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      CallElevatorResponseData {
    var callElevator: CallElevatorPayload? = null
    // Loops until selectName gives anything other than 0; a repeated callElevator key overwrites
    // the earlier value.
    while(true) {
      when (reader.selectName(FIELD_NAMES)) {
        0 -> callElevator = ClientMutationPayloadAdapter.obj().nullable().fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    return CallElevatorResponseData(
      callElevator = callElevator
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: CallElevatorResponseData) {
    // No beginObject or endObject is written here, so whoever calls this opens and closes the
    // enclosing object.
    writer.name("callElevator")
    ClientMutationPayloadAdapter.obj().nullable().toJson(writer, customScalarAdapters, value.callElevator)
  }
}
