/*
 * Reads and writes TenantDoorReleaseFragment.Issuer. fromJson collects three string fields from
 * the object's keys and builds the issuer once the keys run out. write emits them back in the
 * fixed order id, name, country.
 */
package app.gql.fragments

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

/**
 * Maps an object with id, name and country into TenantDoorReleaseFragment.Issuer. All three are required strings.
 */
object SiteAdapter : Adapter<TenantDoorReleaseFragment.Issuer> {
  /**
   * Indexes 0, 1 and 2 are id, name and country, and the when branches below depend on that order.
   * AddressAdapter uses id, country, name instead.
   */
  private val FIELD_NAMES = listOf("id", "name", "country")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): TenantDoorReleaseFragment.Issuer {
    var id: String? = null
    var name: String? = null
    var country: String? = null

    while (true) {
      when (reader.selectName(FIELD_NAMES)) {
        0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
        1 -> name = StringAdapter.fromJson(reader, customScalarAdapters)
        2 -> country = StringAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }

    // If any key was absent, !! throws NullPointerException rather than building a partial issuer.
    return TenantDoorReleaseFragment.Issuer(
        id = id!!,
        name = name!!,
        country = country!!
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: TenantDoorReleaseFragment.Issuer) =
    write(writer, customScalarAdapters, value)

  fun write(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    value: TenantDoorReleaseFragment.Issuer
  ) {
    // Writes pairs only, into an object the caller has already opened.
    writer.name("id")
    StringAdapter.toJson(writer, customScalarAdapters, value.id)
    writer.name("name")
    StringAdapter.toJson(writer, customScalarAdapters, value.name)
    writer.name("country")
    StringAdapter.toJson(writer, customScalarAdapters, value.country)
  }
}
