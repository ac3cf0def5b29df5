/*
 * Writes the after and first variables of CurrentUserDevicesQuery as JSON fields, and refuses to
 * read them back.
 */
package app.graphql.adapters

import app.graphql.operations3.CurrentUserDevicesQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableIntAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.present

object PaginationInputAdapter : Adapter<CurrentUserDevicesQuery> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      CurrentUserDevicesQuery {
    // error() throws IllegalStateException, so any attempt to decode these variables fails at
    // once.
    error("Input type used in output position")
  }

  override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: CurrentUserDevicesQuery,
  ) {
    // An Absent value writes no key at all, while Present(null) writes the key with a JSON null,
    // so the two cases stay distinct in the output.
    if (value.after is Optional.Present) {
      writer.name("after")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.after)
    }

    if (value.first is Optional.Present) {
      writer.name("first")
      // present() unwraps the Optional, and NullableIntAdapter then writes either the number or
      // null.
      NullableIntAdapter.present().toJson(writer, customScalarAdapters, value.first)
    }
  }
}
