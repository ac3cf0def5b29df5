/*
 * Reads and writes a tenant query building object whose only field is an optional reader BLE
 * credential, which is handed to CredentialBlobAdapter. The field keeps its response name,
 * rensatroReaderBleCredential, so FIELD_NAMES and the key in writeValue must match it exactly.
 */
package app.graphql.adapters

import app.graphql.operations3.TenantQuery
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

object ReaderBleCredentialAdapter : Adapter<TenantQuery.Building> {
  const val BATCH_SIZE: Int = 8

  private val FIELD_NAMES: List<String> = listOf(
    "rensatroReaderBleCredential",
  )

  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): TenantQuery.Building {
    var _rensatroReaderBleCredential: TenantQuery.RensatroReaderBleCredential? = null
    while (true) {
      when (reader.selectName(FIELD_NAMES)) {
        // nullable() maps a JSON null to a null credential and obj() handles the braces, so
        // CredentialBlobAdapter sees only the inner fields.
        0 -> _rensatroReaderBleCredential = CredentialBlobAdapter.obj().nullable().fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    // There is no !! here, so a building with no credential key still decodes.
    return TenantQuery.Building(
      rensatroReaderBleCredential = _rensatroReaderBleCredential
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: TenantQuery.Building) {
    writeValue(writer, customScalarAdapters, value)
  }

  fun writeValue(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, `value`: TenantQuery.Building) {
    writer.name("rensatroReaderBleCredential")
    CredentialBlobAdapter.obj().nullable().toJson(writer, customScalarAdapters, value.rensatroReaderBleCredential)
  }
}
