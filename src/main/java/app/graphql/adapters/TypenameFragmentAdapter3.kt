/*
 * Decodes and encodes the OnAmenityKeyLocker part of TenantAmenitiesQuery. It reads __typename,
 * then always rewinds so SpaceFragmentAdapter parses the same object into
 * tenantAmenityKeyLockerFragment. No type test is made here, unlike the Tenant node adapters.
 */
package app.graphql.adapters

import app.gql.fragments.SpaceFragmentAdapter
import app.graphql.operations3.TenantAmenitiesQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object TypenameFragmentAdapter3 : Adapter<TenantAmenitiesQuery.OnAmenityKeyLocker> {
  override fun fromJson(
      reader: JsonReader,
      customScalarAdapters: CustomScalarAdapters,
  ): TenantAmenitiesQuery.OnAmenityKeyLocker {
    var __typename: String? = null

    while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0 ->
            __typename = StringAdapter.fromJson(reader,
            customScalarAdapters)
        else -> break
      }
    }
    // Rewinding lets the fragment adapter read the object from its first field, including the
    // __typename already consumed.
    reader.rewind()
    val tenantAmenityKeyLockerFragment = SpaceFragmentAdapter.fromJson(reader,
        customScalarAdapters)
    return TenantAmenitiesQuery.OnAmenityKeyLocker(
        __typename = __typename!!,
        tenantAmenityKeyLockerFragment = tenantAmenityKeyLockerFragment,
    )
  }

  override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: TenantAmenitiesQuery.OnAmenityKeyLocker,
  ) {
    writer.name("__typename")
    StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
    // The fragment fields follow __typename in the same JSON object, with no nested key around
    // them.
    SpaceFragmentAdapter.toJson(writer, customScalarAdapters, value.tenantAmenityKeyLockerFragment)
  }

  private val RESPONSE_NAMES: List<String> = listOf("__typename")
}
