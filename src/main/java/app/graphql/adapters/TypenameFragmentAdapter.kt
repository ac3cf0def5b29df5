/*
 * Builds Node1 of the RalvaTia query from a __typename and a SmartLockFragment, both read out of
 * the same JSON object. After the loop takes the typename, the reader is rewound so DeviceAdapter
 * parses the whole object for the fragment. On output the typename is written first, and
 * DeviceAdapter adds the fragment's fields to that same object.
 */
package app.graphql.adapters

import app.gql.fragments.DeviceAdapter
import app.gql.fragments.SmartLockFragment
import app.graphql.operations3.TenantRalvaTiaQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object TypenameFragmentAdapter : Adapter<TenantRalvaTiaQuery.Node1> {
  private val RESPONSE_NAMES: List<String> = listOf("__typename")

  public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): TenantRalvaTiaQuery.Node1 {
    var __typename: String? = null
    while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> {
          __typename = StringAdapter.fromJson(reader, customScalarAdapters)
        }
        else -> break
      }
    }
    // Unlike the Tenant adapters, the fragment is read without any type check, so every Node1
    // carries a smartLockFragment.
    reader.rewind()
    val fragmentSelectionSet: SmartLockFragment = DeviceAdapter.fromJson(reader, customScalarAdapters)

    // Throws NullPointerException when __typename was absent.
    return TenantRalvaTiaQuery.Node1(
      __typename = __typename!!,
      smartLockFragment = fragmentSelectionSet
    )
  }

  public override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: TenantRalvaTiaQuery.Node1,
  ) {
    writeValue(writer, customScalarAdapters, value)
  }

  public fun writeValue(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: TenantRalvaTiaQuery.Node1,
  ) {
    writer.name("__typename")
    StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
    DeviceAdapter.toJson(writer, customScalarAdapters, value.smartLockFragment)
  }

  public const val VERSION: Int = 8
}
