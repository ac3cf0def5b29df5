/*
 * Converts the JSON object for TenantAmenitiesQuery.OnTenant to and from its Kotlin class. Its
 * single field, amenities, is handed to PageConnectionAdapter3 wrapped to allow null. fromJson
 * collects the field in a loop and then builds the object, and toJson writes the same key back.
 */
package app.graphql.adapters

import app.graphql.operations3.TenantAmenitiesQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

object AmenitiesDataAdapter: Adapter<TenantAmenitiesQuery.OnTenant> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): TenantAmenitiesQuery.OnTenant {
    var amenities: TenantAmenitiesQuery.Amenities? = null
    @Suppress("NAME_SHADOWING")
    while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        // A JSON null for amenities comes back as null, and a missing amenities key leaves it null
        // too; the constructor accepts both.
        0    -> amenities = PageConnectionAdapter3.obj().nullable().fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    return TenantAmenitiesQuery.OnTenant(
        amenities = amenities
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: TenantAmenitiesQuery.OnTenant) {
    writer.name("amenities")
    PageConnectionAdapter3.obj().nullable().toJson(writer, customScalarAdapters, value.amenities)
  }

  /**
   * The order of this list sets the indexes matched in fromJson, so index 0 means amenities.
   */
  private val RESPONSE_NAMES = listOf("amenities")

  const val version = 8
}
