/*
 * Reads a Node1 of GetTenantsRalvatiaQuery by taking its __typename in one pass, then rewinding so
 * that SmartLockFragmentAdapter parses the same object from the start into smartLockFragment.
 * toJson writes __typename followed by the fragment's fields directly into the same object, so the
 * fragment data sits beside __typename and not under a key of its own.
 */
package app.buildings.adapters

import app.fragment.SmartLockFragmentAdapter
import app.graphql.operations2.GetTenantsRalvatiaQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

internal object NodeFragmentAdapter : Adapter<GetTenantsRalvatiaQuery.Node1> {
  private val RESPONSE_NAMES: List<String> = listOf("__typename")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      GetTenantsRalvatiaQuery.Node1 {
    // Stays null if the object has no __typename key, and the !! in the constructor call then
    // throws a NullPointerException.
    var __typename__: String? = null
    while(true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> __typename__ = StringAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    reader.rewind()
    val tenantFragment = SmartLockFragmentAdapter.fromJson(reader, customScalarAdapters)
    return GetTenantsRalvatiaQuery.Node1(
      __typename = __typename__!!,
      smartLockFragment = tenantFragment
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`:
      GetTenantsRalvatiaQuery.Node1) {
    writer.name("__typename")
    StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
    SmartLockFragmentAdapter.toJson(writer, customScalarAdapters, value.smartLockFragment)
  }
}
