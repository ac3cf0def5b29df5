/*
 * Converts between JSON and TenantFragment.Building2. Reading takes __typename, rewinds, and lets
 * BuildingAdapter2 parse the same object into the nested fragment. Writing emits __typename, then
 * BuildingAdapter2 writes its fields into that same object, so no nested JSON object appears.
 */
package app.gql.fragments

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object BuildingAdapter : Adapter<TenantFragment.Building2> {
  private val RESPONSE_NAMES: List<String> = listOf("__typename")

  const val VERSION: Int = 8

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      TenantFragment.Building2 {
    var __typename: String? = null
    loop@ while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
        else -> break@loop
      }
    }

    // Rewinding returns the reader to the start of this object, so BuildingAdapter2 can read its
    // own fields even though the loop already consumed __typename.
    reader.rewind()
    val buildingFragment = BuildingAdapter2.fromJson(reader, customScalarAdapters)

    // The !! throws NullPointerException when the response had no __typename.
    return TenantFragment.Building2(
      __typename = __typename!!,
      buildingFragment = buildingFragment)
  }

  fun writeData(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: TenantFragment.Building2) {
    writer.name("__typename")
    StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
    BuildingAdapter2.writeBuilding(writer, customScalarAdapters, value.buildingFragment)
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters,
      value: TenantFragment.Building2) {
    BuildingAdapter.writeData(writer, customScalarAdapters, value)
  }
}
