/*
 * Maps AccessPointReservationFragment to and from JSON through its one field, nodes. The adapter
 * chain is built inside out. ReservationUnionAdapter reads each object, and obj(true) handles its
 * braces. The first nullable() allows null entries, list() reads the array, and the last
 * nullable() allows the whole array to be null.
 */
package app.gql.fragments

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object NodeListAdapter : Adapter<AccessPointReservationFragment> {
  private val RESPONSE_NAMES: List<String> = listOf(
    "nodes"
  )

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      AccessPointReservationFragment {
    // This stays null when "nodes" is absent, which the constructor accepts, so an empty JSON
    // object still produces a fragment.
    var _nodes: List<AccessPointReservationFragment.Node?>? = null
    while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0 ->
          _nodes =
              ReservationUnionAdapter.obj(true).nullable().list().nullable().fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    return AccessPointReservationFragment(
      nodes = _nodes
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`: AccessPointReservationFragment) {
    writeNodes(writer, customScalarAdapters, value)
  }

  fun writeNodes(jsonWriter: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`: AccessPointReservationFragment) {
      jsonWriter.name("nodes")
      // The same chain as in fromJson is used, so null entries and a null list are written back as
      // JSON nulls.
      ReservationUnionAdapter.obj(true).nullable().list().nullable().toJson(jsonWriter, customScalarAdapters, value.nodes)
    }
  }
