/*
 * Converts a whole smart lock to and from JSON. fromJson collects id, name, brand and details in
 * any order and hands details to DetailsAdapter, wrapped so it reads a whole object that may be
 * null. toJson writes the same four keys in a fixed order and writes nulls out explicitly.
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

object SmartLockFragmentAdapter : Adapter<SmartLockFragment> {
  private val RESPONSE_NAMES = listOf(
    "id",
    "name",
    "brand",
    "details"
  )

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      SmartLockFragment {
    var _id: String? = null
    var _name: String? = null
    var _brand: String? = null
    var _details: SmartLockFragment.Details? = null
    loop@ while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        // id is not nullable in the result, so a missing id fails below at _id!! with a
        // NullPointerException rather than yielding a default.
        0 -> _id = StringAdapter.fromJson(reader, customScalarAdapters)
        1 -> _name = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        2 -> _brand = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        // obj(true) buffers the details object so DetailsAdapter can rewind within it, and
        // nullable() turns a JSON null into a null Details without calling DetailsAdapter.
        3 -> _details = DetailsAdapter.obj(true).nullable().fromJson(reader, customScalarAdapters)
        else -> break@loop
      }
    }

    return SmartLockFragment(
      id = _id!!,
      name = _name,
      brand = _brand,
      details = _details
    )
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    value: SmartLockFragment
  ) {
    writer.name("id")
    StringAdapter.toJson(writer, customScalarAdapters, value.id)

    writer.name("name")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.name)

    writer.name("brand")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.brand)

    writer.name("details")
    DetailsAdapter.obj(true).nullable().toJson(writer, customScalarAdapters, value.details)
  }
}
