/*
 * Converts TenantAmenitiesQuery.OnAmenitySpace, made of __typename plus a fragment whose fields
 * TenantAmenitySpaceFragmentAdapter handles. fromJson reads __typename, rewinds, and reads the
 * same object again for the fragment. toJson writes __typename and then the fragment's keys at the
 * same level, not under a nested key.
 */
package app.graphql.adapters

import app.gql.fragments.TenantAmenitySpaceFragmentAdapter
import app.graphql.operations3.TenantAmenitiesQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object TypedFragmentAdapter: Adapter<TenantAmenitiesQuery.OnAmenitySpace> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): TenantAmenitiesQuery.OnAmenitySpace {
    var __typename: String? = null
    @Suppress("NAME_SHADOWING")
    while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0    -> __typename = StringAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    // The fragment reads its fields from the start of the same object
    reader.rewind()
    // The fragment adapter needs keys that the first loop may already have passed, which is why
    // the rewind has to come first.
    val tenantAmenitySpaceFragment = TenantAmenitySpaceFragmentAdapter.fromJson(reader, customScalarAdapters)
    // A missing __typename makes the !! throw NullPointerException, and this happens only after
    // the fragment has already been parsed.
    return TenantAmenitiesQuery.OnAmenitySpace(
        __typename = __typename!!,
        tenantAmenitySpaceFragment = tenantAmenitySpaceFragment
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: TenantAmenitiesQuery.OnAmenitySpace) {
    writer.name("__typename")
    StringAdapter.toJson(writer, customScalarAdapters, value.__typename)
    TenantAmenitySpaceFragmentAdapter.toJson(writer, customScalarAdapters, value.tenantAmenitySpaceFragment)
  }

  private val RESPONSE_NAMES = listOf("__typename")

  public const val version = 8
}
