/*
 * Reads and writes a tenant's unit, which is only its __typename plus the UnitFragment fields
 * taken from the same JSON object.
 */
package app.fragment

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object UnitAdapter : Adapter<TenantFragment.Unit> {
  private val RESPONSE_NAMES = listOf(
    "__typename"
  )

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      TenantFragment.Unit {
    var _typename: String? = null
    loop@ while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> _typename = StringAdapter.fromJson(reader, customScalarAdapters)
        else -> break@loop
      }
    }

    // Always rewinds, with no type check, because every unit carries a UnitFragment. The rewind
    // relies on the buffering added by obj(true) in TenantFragmentAdapter.
    reader.rewind()
    val _unitFragment =
        UnitFragmentAdapter.fromJson(reader, customScalarAdapters)

    // A missing __typename throws a NullPointerException here, only after UnitFragmentAdapter has
    // already read the object.
    return TenantFragment.Unit(
      __typename = _typename!!,
      unitFragment = _unitFragment
    )
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    value: TenantFragment.Unit
  ) {
    writer.name("__typename")
    StringAdapter.toJson(writer, customScalarAdapters, value.__typename)

    UnitFragmentAdapter.toJson(writer, customScalarAdapters, value.unitFragment)
  }
}
