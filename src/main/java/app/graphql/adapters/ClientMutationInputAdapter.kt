/*
 * Writes the `clientMutationId` variable of the auth-token mutation as JSON and refuses to read
 * one back. The adapter only serializes outgoing variables, so `fromJson` always throws.
 */
package app.graphql.adapters

import app.graphql.operations3.RequestYaleUserAuthTokenMutation
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.present

object ClientMutationInputAdapter : Adapter<RequestYaleUserAuthTokenMutation> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      RequestYaleUserAuthTokenMutation {
    // This type only ever appears as outgoing variables, so any attempt to parse it fails right
    // away with `IllegalStateException`.
    throw IllegalStateException("Input type used in output position")
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    value: RequestYaleUserAuthTokenMutation
  ) {
    // `Optional.Absent` leaves the key out of the JSON entirely. `Present(null)` writes an
    // explicit null through `NullableStringAdapter`.
    if (value.clientMutationId is Optional.Present) {
      writer.name("clientMutationId")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters,
          value.clientMutationId)
    }
  }
}
