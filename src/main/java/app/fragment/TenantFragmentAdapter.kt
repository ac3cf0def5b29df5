/*
 * Converts a tenant to and from JSON. Reading takes the keys in any order and stops when
 * selectName gives no more known names, while writing emits all four keys in a fixed order. The
 * unit goes through UnitAdapter, wrapped to buffer its object and to pass a JSON null through as a
 * null unit.
 */
package app.fragment

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

object TenantFragmentAdapter : Adapter<TenantFragment> {
  private val RESPONSE_NAMES = listOf(
    "id",
    "firstName",
    "lastName",
    "unit"
  )

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      TenantFragment {
    // Each slot stays null until its key is seen; only id must be present.
    var _id: String? = null
    var _firstName: String? = null
    var _lastName: String? = null
    var _unit: TenantFragment.Unit? = null
    loop@ while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> _id = StringAdapter.fromJson(reader, customScalarAdapters)
        1 -> _firstName = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        2 -> _lastName = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        3 -> _unit = UnitAdapter.obj(true).nullable().fromJson(reader, customScalarAdapters)
        else -> break@loop
      }
    }

    return TenantFragment(
      id = _id!!,
      firstName = _firstName,
      lastName = _lastName,
      unit = _unit
    )
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    value: TenantFragment
  ) {
    writer.name("id")
    StringAdapter.toJson(writer, customScalarAdapters, value.id)

    writer.name("firstName")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.firstName)

    writer.name("lastName")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.lastName)

    writer.name("unit")
    // Mirrors the read side's wrapping, so a null unit is written as JSON null and a present one
    // is written inside its own braces.
    UnitAdapter.obj(true).nullable().toJson(writer, customScalarAdapters, value.unit)
  }
}
