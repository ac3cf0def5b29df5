/*
 * Reads and writes UnitFragment as a flat JSON object with id, label and floorNumber. fromJson
 * gathers values by index into RESPONSE_NAMES before building the fragment. toJson writes the
 * three names in a fixed order.
 */
package app.gql.fragments

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object UnitFragmentAdapter : Adapter<UnitFragment> {
  private val RESPONSE_NAMES: List<String> = listOf("id", "label", "floorNumber")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      UnitFragment {
    var id: String? = null
    var label: String? = null
    var floorNumber: String? = null
    // Keys may arrive in any order; any index other than 0, 1 or 2 stops the loop.
    while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
        1 -> label = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        2 -> floorNumber = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    // Only id is required, so the !! throws NullPointerException when it is missing. label and
    // floorNumber stay null if absent.
    return UnitFragment(
      id = id!!,
      label = label,
      floorNumber = floorNumber
    )
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: UnitFragment,
  ) {
    writer.name("id")
    StringAdapter.toJson(writer, customScalarAdapters, value.id)

    writer.name("label")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.label)

    writer.name("floorNumber")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.floorNumber)
  }
}
