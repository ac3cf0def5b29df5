/*
 * Reads and writes AccessPointFragment.Building, which pairs the object's __typename with a
 * Building2 that BuildingAdapter2 parses from the same object. fromJson reads __typename, rewinds
 * and hands the whole object over without checking the type. write emits __typename and lets
 * BuildingAdapter2.writeBuilding add the rest.
 */
package app.gql.fragments

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object BuildingFragmentAdapter : Adapter<AccessPointFragment.Building> {
  private val TYPENAME_LIST = listOf("__typename")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): AccessPointFragment.Building {
    var typename: String? = null
    var buildingFragment: Building2? = null

    while (true) {
      when (reader.selectName(TYPENAME_LIST)) {
        0 -> typename = StringAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    // Rewinding needs a reader that can go back. AccessPointAdapter supplies one by wrapping this
    // adapter in obj(true).
    reader.rewind()
    // BuildingFragment
    buildingFragment = BuildingAdapter2.fromJson(reader, customScalarAdapters)

    // A missing __typename makes !! throw NullPointerException.
    return AccessPointFragment.Building(
        __typename = typename!!,
        buildingFragment = buildingFragment
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: AccessPointFragment.Building) =
    write(writer, customScalarAdapters, value)

  fun write(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    value: AccessPointFragment.Building
  ) {
    writer.name("__typename")
    StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
    BuildingAdapter2.writeBuilding(writer, customScalarAdapters, value.buildingFragment)
  }
}
