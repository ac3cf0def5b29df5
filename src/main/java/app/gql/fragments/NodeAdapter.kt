/*
 * Converts Building2.Geofence2 to and from JSON. fromJson reads __typename, rewinds, and then lets
 * GeofenceFragmentAdapter read the same object. toJson writes __typename followed by that
 * fragment's fields.
 */
package app.gql.fragments

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object NodeAdapter : Adapter<Building2.Geofence2> {
  private val RESPONSE_NAMES: List<String> = listOf("__typename")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      Building2.Geofence2 {
    var typename: String? = null
    // Loops only while the next name is __typename; the first other result stops it, leaving
    // typename null if it was never seen.
    while (reader.selectName(RESPONSE_NAMES) == 0) {
      typename = StringAdapter.fromJson(reader, customScalarAdapters)
    }

    // Read the same object again for the fragment's fields
    reader.rewind()
    val geofenceNodeFragment = GeofenceFragmentAdapter.fromJson(reader, customScalarAdapters)
    // The !! throws a NullPointerException when __typename was missing from the object.
    return Building2.Geofence2(
      __typename = typename!!,
      geofenceFragment = geofenceNodeFragment
    )
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: Building2.Geofence2,
  ) {
    writer.name("__typename")
    StringAdapter.toJson(writer, customScalarAdapters, value.__typename)

    // The fragment is written unconditionally, since geofenceFragment is passed through as is.
    GeofenceFragmentAdapter.toJson(writer, customScalarAdapters, value.geofenceFragment)
  }
}
