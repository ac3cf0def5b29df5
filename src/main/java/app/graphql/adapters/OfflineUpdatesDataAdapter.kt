/*
 * Converts the payload of RequestSmartLockOfflineUpdatesMutation, which holds a nullable list of
 * offline updates whose elements are parsed by OfflineUpdateAdapter. The adapter chain
 * obj().list().nullable() is the same in both directions, so the shape toJson writes is the shape
 * fromJson expects.
 */
package app.graphql.adapters

import app.graphql.operations3.RequestSmartLockOfflineUpdatesMutation
import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj

object OfflineUpdatesDataAdapter: Adapter<RequestSmartLockOfflineUpdatesMutation.RequestSmartLockOfflineUpdates> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): RequestSmartLockOfflineUpdatesMutation.RequestSmartLockOfflineUpdates {
    var offlineUpdates: List<RequestSmartLockOfflineUpdatesMutation.OfflineUpdate>? = null
    @Suppress("NAME_SHADOWING")
    while (true) {
      when (reader.selectName(RESPONSE_NAMES)) {
        // The chain applies from the outside in: nullable accepts JSON null for the whole list,
        // list reads an array, and obj reads each element as an object, with no nullable on the
        // elements themselves. Example: an array of two objects, the first with id "a" and the
        // second with id null, yields two updates, the second having a null offlineUpdateId.
        0    -> offlineUpdates = OfflineUpdateAdapter.obj().list().nullable().fromJson(reader, customScalarAdapters)
        else -> break
      }
    }
    return RequestSmartLockOfflineUpdatesMutation.RequestSmartLockOfflineUpdates(
        offlineUpdates = offlineUpdates
    )
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: RequestSmartLockOfflineUpdatesMutation.RequestSmartLockOfflineUpdates) {
    writer.name("offlineUpdates")
    OfflineUpdateAdapter.obj().list().nullable().toJson(writer, customScalarAdapters, value.offlineUpdates)
  }

  private val RESPONSE_NAMES = listOf("offlineUpdates")

  const val version = 8
}
