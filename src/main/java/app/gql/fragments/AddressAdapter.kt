/*
 * Reads and writes VehicleFragment.LicensePlateIssuer from an object of three required strings:
 * id, country and name. fromJson collects them by key in any order and builds the issuer at the
 * end of the walk. write emits them as id, country, name.
 */
package app.gql.fragments

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object AddressAdapter : Adapter<VehicleFragment.LicensePlateIssuer> {
  /**
   * Index 0 is id, 1 is country and 2 is name, matching the branches below. SiteAdapter lists the
   * same keys in a different order, so the two lists are not interchangeable.
   */
  private val FIELD_NAMES = listOf("id", "country", "name")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): VehicleFragment.LicensePlateIssuer {
    var id: String? = null
    var country: String? = null
    var name: String? = null

    while (true) {
      when (reader.selectName(FIELD_NAMES)) {
        0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
        1 -> country = StringAdapter.fromJson(reader, customScalarAdapters)
        2 -> name = StringAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }

    // If any of the three keys is missing, !! throws NullPointerException.
    return VehicleFragment.LicensePlateIssuer(
        id = id!!,
        country = country!!,
        name = name!!
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: VehicleFragment.LicensePlateIssuer) =
    write(writer, customScalarAdapters, value)

  fun write(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    value: VehicleFragment.LicensePlateIssuer
  ) {
    writer.name("id")
    StringAdapter.toJson(writer, customScalarAdapters, value.id)
    writer.name("country")
    StringAdapter.toJson(writer, customScalarAdapters, value.country)
    writer.name("name")
    StringAdapter.toJson(writer, customScalarAdapters, value.name)
  }
}
