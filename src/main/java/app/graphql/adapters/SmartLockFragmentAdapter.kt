/*
 * Builds OnSmartLock from a node object by reading __typename, then rewinding and letting
 * DeviceAdapter read the fragment fields from the same object. Writing puts __typename first and
 * then the fragment's fields into that same object.
 */
package app.graphql.adapters

import app.gql.fragments.DeviceAdapter
import app.graphql.operations3.FetchSmartLockQuery.OnSmartLock
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object SmartLockFragmentAdapter : Adapter<OnSmartLock> {
  private val FIELD_NAMES = listOf("__typename")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      OnSmartLock {
    var __typename: kotlin.String? = null
    while(true) {
      when (reader.selectName(FIELD_NAMES)) {
        0 -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    // The fragment fields are read from the start of the same object
    reader.rewind()
    // No type test happens here; SmartLockTypeAdapter calls this only after __typename passes its
    // SmartLock check.
    val smartLockFragment = DeviceAdapter.fromJson(reader, customScalarAdapters)
    // __typename!! throws NullPointerException if the key was absent.
    return OnSmartLock(
      __typename = __typename!!,
      smartLockFragment = smartLockFragment
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: OnSmartLock) {
    writer.name("__typename")
    StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
    DeviceAdapter.toJson(writer, customScalarAdapters, value.smartLockFragment)
  }
}
