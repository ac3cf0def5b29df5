/*
 * Converts a LicensePlateIssuer entry of LicensePlateIssuersQuery to and from JSON as three
 * non-null strings: id, name and country. fromJson accepts the keys in any order, because
 * selectName matches by name and returns the list index. It then requires all three.
 */
package app.graphql.adapters

import app.graphql.operations3.LicensePlateIssuersQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object NamedLocationAdapter : Adapter<LicensePlateIssuersQuery.LicensePlateIssuer> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): LicensePlateIssuersQuery.LicensePlateIssuer {
    var id: String? = null
    var name: String? = null
    var country: String? = null

    while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
        1 -> name = StringAdapter.fromJson(reader, customScalarAdapters)
        2 -> country = StringAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }

    // Each !! throws a NullPointerException if its key never appeared. For example, a response
    // with id and name but no country fails here.
    return LicensePlateIssuersQuery.LicensePlateIssuer(
        id = id!!,
        name = name!!,
        country = country!!
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: LicensePlateIssuersQuery.LicensePlateIssuer
  ) {
    // Fields are always written in the fixed order id, name, country, whatever order they arrived
    // in.
    writer.name("id")
    StringAdapter.toJson(writer, customScalarAdapters, value.id)
    writer.name("name")
    StringAdapter.toJson(writer, customScalarAdapters, value.name)
    writer.name("country")
    StringAdapter.toJson(writer, customScalarAdapters, value.country)
  }

  private val RESPONSE_NAMES: List<String> = listOf("id", "name", "country")
}
