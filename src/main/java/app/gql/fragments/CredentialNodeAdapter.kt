/*
 * Maps a mobile credential node of MobileCredentialSollaviaFragment to and from JSON. fromJson
 * reads the five known keys, in any order, into local variables and then constructs the node.
 * toJson emits the same keys in list order into an object the caller has already opened.
 */
package app.gql.fragments

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object CredentialNodeAdapter : Adapter<MobileCredentialSollaviaFragment.OnSollaviaMobileCredential> {
  const val BUFFER_SIZE: Int = 8

  private val FIELD_NAMES: List<String> = listOf("id", "credentialIdentifier", "brand",
      "verificationToken", "status")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      MobileCredentialSollaviaFragment.OnSollaviaMobileCredential {
    var id: String? = null
    var credentialIdentifier: String? = null
    var brand: String? = null
    var verificationToken: String? = null
    var status: String? = null

    while(true) {
      // selectName returns the key's position in FIELD_NAMES, so the branch numbers follow that
      // list. Any other result means the object has no more known keys.
      when (reader.selectName(FIELD_NAMES)) {
        0 -> id = StringAdapter.fromJson(reader, customScalarAdapters)
        1 -> credentialIdentifier = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        2 -> brand = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        3 -> verificationToken = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        // status, like id, is read with the non-null StringAdapter, while the three fields between
        // them accept JSON null.
        4 -> status = StringAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    // Both id and status must have been seen. A payload such as {"id":"c1"} reaches status!! with
    // null and throws, while a missing brand or token just leaves null.
    return MobileCredentialSollaviaFragment.OnSollaviaMobileCredential(
      id = id!!,
      credentialIdentifier = credentialIdentifier,
      brand = brand,
      verificationToken = verificationToken,
      status = status!!
    )
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: MobileCredentialSollaviaFragment.OnSollaviaMobileCredential
  ) {
    writer.name("id")
    StringAdapter.toJson(writer, customScalarAdapters, value.id)
    writer.name("credentialIdentifier")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.credentialIdentifier)
    writer.name("brand")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.brand)
    writer.name("verificationToken")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.verificationToken)
    writer.name("status")
    StringAdapter.toJson(writer, customScalarAdapters, value.status)
  }
}
