/*
 * Converts one offline update entry of RequestSmartLockOfflineUpdatesMutation, where the JSON key
 * id maps to the Kotlin property offlineUpdateId. Both directions use NullableStringAdapter, so a
 * null id round-trips as JSON null.
 */
package app.graphql.adapters

import app.graphql.operations3.RequestSmartLockOfflineUpdatesMutation
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter

object OfflineUpdateAdapter: Adapter<RequestSmartLockOfflineUpdatesMutation.OfflineUpdate> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): RequestSmartLockOfflineUpdatesMutation.OfflineUpdate {
    var offlineUpdateId: String? = null
    @Suppress("NAME_SHADOWING")
    while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        // Index 0 is the JSON key id, and a missing id leaves offlineUpdateId null, which the
        // constructor accepts.
        0    -> offlineUpdateId = NullableStringAdapter.fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    return RequestSmartLockOfflineUpdatesMutation.OfflineUpdate(
        offlineUpdateId = offlineUpdateId
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: RequestSmartLockOfflineUpdatesMutation.OfflineUpdate) {
    // The key written must stay id to match RESPONSE_NAMES, or output written here would not read
    // back through fromJson.
    writer.name("id")
    NullableStringAdapter.toJson(writer, customScalarAdapters, value.offlineUpdateId)
  }

  private val RESPONSE_NAMES = listOf("id")

  public const val version = 8
}
