/*
 * Reads and writes a license plate record whose three fields are all required, with the issuer
 * object handled by SiteAdapter.
 */
package app.gql.fragments

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object LicensePlateAdapter : Adapter<TenantDoorReleaseFragment.LicensePlate> {
  const val BUFFER_SIZE: Int = 8

  private val FIELD_NAMES: List<String> = listOf("id", "number", "issuer")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      TenantDoorReleaseFragment.LicensePlate {
    var id: String? = null
    var number: String? = null
    var issuer: TenantDoorReleaseFragment.Issuer? = null

    while(true) {
      when (reader.selectName(FIELD_NAMES)) {
        0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
        1 -> number = StringAdapter.fromJson(reader, customScalarAdapters)
        // obj() opens and closes the issuer object around SiteAdapter. With no nullable() wrapper,
        // the issuer is treated as a required object.
        2 -> issuer = SiteAdapter.obj().fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    // A missing key makes its !! throw, so a plate is built only from an object carrying all three
    // fields.
    return TenantDoorReleaseFragment.LicensePlate(
      id = id!!,
      number = number!!,
      issuer = issuer!!
    )
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: TenantDoorReleaseFragment.LicensePlate
  ) {
    writer.name("id")
    StringAdapter.toJson(writer, customScalarAdapters, value.id)
    writer.name("number")
    StringAdapter.toJson(writer, customScalarAdapters, value.number)
    writer.name("issuer")
    SiteAdapter.obj().toJson(writer, customScalarAdapters, value.issuer)
  }
}
