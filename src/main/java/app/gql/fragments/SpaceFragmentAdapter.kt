/*
 * Reads and writes TenantAmenityKeyLocker as a flat JSON object with id, name, reservationsEnabled
 * and imageUrl. fromJson collects values by their index in RESPONSE_NAMES and then builds the
 * object. toJson writes all four names in a fixed order.
 */
package app.gql.fragments

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.BooleanAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object SpaceFragmentAdapter : Adapter<TenantAmenityKeyLocker> {
  private val RESPONSE_NAMES: List<String> = listOf("id", "name", "reservationsEnabled", "imageUrl")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      TenantAmenityKeyLocker {
    var id: String? = null
    var name: String? = null
    var reservationsEnabled: Boolean? = null
    var imageUrl: String? = null
    // Keys may arrive in any order; the loop stops at the first result outside 0..3, and a
    // repeated key keeps its last value.
    while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
        1 -> name = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        2 -> reservationsEnabled = BooleanAdapter.fromJson(reader, customScalarAdapters)
        3 -> imageUrl = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    // id and reservationsEnabled are non-null in the result, so a missing one throws
    // NullPointerException at the !!. A missing name or imageUrl simply stays null.
    return TenantAmenityKeyLocker(
      id = id!!,
      name = name,
      reservationsEnabled = reservationsEnabled!!,
      imageUrl = imageUrl
    )
  }

  /**
   * Nullable fields are still named in the output, and their values go to NullableStringAdapter as
   * they are.
   */
  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: TenantAmenityKeyLocker,
  ) {
    writer.name("id")
    StringAdapter.toJson(writer, customScalarAdapters, value.id)

    writer.name("name")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.name)

    writer.name("reservationsEnabled")
    BooleanAdapter.toJson(writer, customScalarAdapters, value.reservationsEnabled)

    writer.name("imageUrl")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.imageUrl)
  }
}
