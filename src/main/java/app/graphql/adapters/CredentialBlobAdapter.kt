/*
 * Maps the two string fields encryptedCredentialBlob and kmd of TenantQuery's credential object to
 * and from RensatroReaderBleCredential. Both are nullable and pass through NullableStringAdapter
 * with nothing checked or changed.
 */
package app.graphql.adapters

import app.graphql.operations3.TenantQuery.RensatroReaderBleCredential
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object CredentialBlobAdapter : Adapter<RensatroReaderBleCredential> {
  private val FIELD_NAMES = listOf("encryptedCredentialBlob", "kmd")

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      RensatroReaderBleCredential {
    var encryptedCredentialBlob: String? = null
    var kmd: String? = null
    // Key order in the JSON does not matter, since each key's index picks the variable; an absent
    // key leaves its value null.
    while(true) {
      when (reader.selectName(FIELD_NAMES)) {
        0 -> encryptedCredentialBlob = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        1 -> kmd = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    return RensatroReaderBleCredential(
      encryptedCredentialBlob = encryptedCredentialBlob,
      kmd = kmd
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: RensatroReaderBleCredential) {
    // Both keys are always written in this fixed order, as JSON null when a value is null.
    writer.name("encryptedCredentialBlob")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.encryptedCredentialBlob)
    writer.name("kmd")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.kmd)
  }
}
