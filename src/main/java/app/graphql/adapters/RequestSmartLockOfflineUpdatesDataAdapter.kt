/*
 * Converts the data of RequestSmartLockOfflineUpdatesMutation to and from JSON. The data is one
 * nullable requestSmartLockOfflineUpdates object whose fields OfflineUpdatesDataAdapter handles.
 * No buffering is requested here, and an absent key yields null instead of an exception.
 */
package app.graphql.adapters

import app.graphql.operations3.RequestSmartLockOfflineUpdatesMutation
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

object RequestSmartLockOfflineUpdatesDataAdapter : Adapter<RequestSmartLockOfflineUpdatesMutation.Data2> {
  override fun fromJson(
      reader: JsonReader,
      customScalarAdapters: CustomScalarAdapters,
  ): RequestSmartLockOfflineUpdatesMutation.Data2 {
    var requestSmartLockOfflineUpdates:
        RequestSmartLockOfflineUpdatesMutation.RequestSmartLockOfflineUpdates? =
        null

    while (true) {
      // selectName returns 0 only for requestSmartLockOfflineUpdates, and any other result ends
      // the loop with whatever has been read so far.
      when (reader.selectName(RESPONSE_NAMES)) {
        0 -> requestSmartLockOfflineUpdates = OfflineUpdatesDataAdapter.obj().nullable().fromJson(reader,
        customScalarAdapters)
        else -> break
      }
    }
    return RequestSmartLockOfflineUpdatesMutation.Data2(
        requestSmartLockOfflineUpdates = requestSmartLockOfflineUpdates,
    )
  }

  override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: RequestSmartLockOfflineUpdatesMutation.Data2,
  ) {
    // The key is always written; nullable() emits a JSON null when the payload is null, so the
    // output shape does not depend on the value.
    writer.name("requestSmartLockOfflineUpdates")
    OfflineUpdatesDataAdapter.obj().nullable().toJson(writer,
        customScalarAdapters, value.requestSmartLockOfflineUpdates)
  }

  private val RESPONSE_NAMES: List<String> = listOf("requestSmartLockOfflineUpdates")
}
