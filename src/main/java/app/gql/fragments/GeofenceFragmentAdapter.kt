/*
 * Converts a geofence object between JSON and GeofenceFragment. fromJson collects the five fields
 * in whatever order they arrive and builds the fragment once the object ends. toJson writes them
 * back in a fixed order, with the radius unit going through DistanceUnitAdapter.
 */
package app.gql.fragments

import app.gql.adapter.DistanceUnitAdapter
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.DoubleAdapter
import com.apollographql.apollo3.api.IntAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.elnorel.gql.denizen.type.DistanceUnitEnum

object GeofenceFragmentAdapter : Adapter<GeofenceFragment> {
  private val RESPONSE_NAMES: List<String> = listOf(
    "id",
    "centerLatitude",
    "centerLongitude",
    "radiusUnit",
    "radiusValue"
  )

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      GeofenceFragment {
    var id: String? = null
    var centerLatitude: Double? = null
    var centerLongitude: Double? = null
    var radiusUnit: DistanceUnitEnum? = null
    var radiusValue: Int? = null
    // selectName gives the index of the next matching name in RESPONSE_NAMES, so each branch
    // number must match that list's order; any other result ends the loop.
    while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
        1 -> centerLatitude = DoubleAdapter.fromJson(reader, customScalarAdapters)
        2 -> centerLongitude = DoubleAdapter.fromJson(reader, customScalarAdapters)
        3 -> radiusUnit = DistanceUnitAdapter.fromJson(reader, customScalarAdapters)
        4 -> radiusValue = IntAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    // All five fields are required: if any was absent from the JSON, its !! throws
    // NullPointerException instead of building a partial fragment.
    return GeofenceFragment(
      id = id!!,
      centerLatitude = centerLatitude!!,
      centerLongitude = centerLongitude!!,
      radiusUnit = radiusUnit!!,
      radiusValue = radiusValue!!
    )
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: GeofenceFragment
  ) {
    // Only the field names and values are written; the enclosing object's braces are left to the
    // caller.
    writer.name("id")
    StringAdapter.toJson(writer, customScalarAdapters, value.id)
    writer.name("centerLatitude")
    DoubleAdapter.toJson(writer, customScalarAdapters, value.centerLatitude)
    writer.name("centerLongitude")
    DoubleAdapter.toJson(writer, customScalarAdapters, value.centerLongitude)
    writer.name("radiusUnit")
    DistanceUnitAdapter.toJson(writer, customScalarAdapters, value.radiusUnit)
    writer.name("radiusValue")
    IntAdapter.toJson(writer, customScalarAdapters, value.radiusValue)
  }
}
