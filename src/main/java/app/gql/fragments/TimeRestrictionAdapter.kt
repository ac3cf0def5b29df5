/*
 * Converts a time restriction's JSON object to a TimeRestriction value and back for the Apollo
 * GraphQL runtime. fromJson fills from, to and days as selectName finds their keys and then builds
 * the value. writeTimeRestriction writes the three keys in order, and toJson delegates to it.
 */
package app.gql.fragments

import app.gql.adapter.DayAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.elnorel.gql.denizen.type.DayEnum

object TimeRestrictionAdapter : Adapter<TimeRestriction> {
  /**
   * The positions 0, 1 and 2 must match the branch numbers in fromJson.
   */
  private val FIELD_NAMES: List<String> = listOf("from", "to", "days")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      TimeRestriction {
    var from: String? = null
    var to: String? = null
    var days: List<DayEnum>? = null
    while (true) {
      when (reader.selectName(FIELD_NAMES)) {
        0 -> from = NullableStringAdapter.fromJson(reader, customScalarAdapters)

        1 -> to = NullableStringAdapter.fromJson(reader, customScalarAdapters)

        // A JSON null gives a null list and [] gives an empty list; DayAdapter converts each item.
        2 -> days = DayAdapter.list().nullable().fromJson(reader, customScalarAdapters)

        else -> break
      }
    }
    // All three fields are nullable, so a missing key leaves its field null instead of throwing;
    // an empty object {} reads as TimeRestriction(null, null, null).
    return TimeRestriction(
      from = from,
      to = to,
      days = days
    )
  }

  /**
   * Nulls are written as JSON null, so the output always carries from, to and days.
   */
  fun writeTimeRestriction(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    value: TimeRestriction
  ) {
    writer.name("from")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.from)
    writer.name("to")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.to)
    writer.name("days")
    DayAdapter.list().nullable().toJson(writer, customScalarAdapters, value.days)
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    value: TimeRestriction
  ) {
    writeTimeRestriction(writer, customScalarAdapters, value)
  }

  const val SIZE: Int = 8
}
