/*
 * Reads and writes the single id field of AccessPointReservationFragment.Amenity. fromJson loops
 * until selectName stops matching and then requires that id was found. toJson delegates to
 * writeNodeId, which writes the id pair into an object that the caller has opened.
 */
package app.gql.fragments

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object NodeIdAdapter : Adapter<AccessPointReservationFragment.Amenity> {
  private val RESPONSE_NAMES: List<String> = listOf(
    "id"
  )

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      AccessPointReservationFragment.Amenity {
    var _id: String? = null
    while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> _id = StringAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    // A missing id key leaves _id null, and the !! then throws a NullPointerException instead of
    // building an Amenity.
    return AccessPointReservationFragment.Amenity(
      id = _id!!
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`: AccessPointReservationFragment.Amenity) {
    writeNodeId(writer, customScalarAdapters, value)
  }

  fun writeNodeId(jsonWriter: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`: AccessPointReservationFragment.Amenity) {
      jsonWriter.name("id")
      StringAdapter.toJson(jsonWriter, customScalarAdapters, value.id)
    }
  }
