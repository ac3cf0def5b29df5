/*
 * Converts a door-open schedule made of its __typename plus the fields of a TimeRestriction
 * fragment. fromJson reads the object twice, once for __typename and once through
 * TimeRestrictionAdapter, so it needs a reader that can rewind.
 */
package app.gql.fragments

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object TypedNodeAdapter : Adapter<AccessPointFragment.DoorOpenSchedule> {
  const val BUFFER_SIZE: Int = 8

  private val FIELD_NAMES: List<String> = listOf("__typename")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      AccessPointFragment.DoorOpenSchedule {
    var __typename: String? = null

    while(true) {
      // The first pass looks only for __typename and ends at any other result.
      when (reader.selectName(FIELD_NAMES)) {
        0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    // Read the same object again for the fragment's own fields
    reader.rewind()
    // TimeRestrictionAdapter sees the whole object from its first key, so reading __typename first
    // hides none of its fields.
    val _typedFragments = TimeRestrictionAdapter.fromJson(reader, customScalarAdapters)
    return AccessPointFragment.DoorOpenSchedule(
      __typename = __typename!!,
      timeRestrictionFragment = _typedFragments
    )
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: AccessPointFragment.DoorOpenSchedule
  ) {
    writer.name("__typename")
    StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
    // No separate object is opened here; the fragment's fields are written into the same object
    // right after __typename.
    TimeRestrictionAdapter.toJson(writer, customScalarAdapters, value.timeRestrictionFragment)
  }
}
