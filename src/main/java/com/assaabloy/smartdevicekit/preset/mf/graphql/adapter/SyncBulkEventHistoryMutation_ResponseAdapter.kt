/*
 * Converts the JSON response of a SyncBulkEventHistoryMutation into its Data object and back. Data
 * handles the top-level syncBulkEventHistory field and passes the nested object to
 * SyncBulkEventHistory. It does this through obj(), which opens and closes the object, and
 * nullable(), which maps a JSON null to a null field. SyncBulkEventHistory carries one success
 * flag.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableBooleanAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.assaabloy.smartdevicekit.preset.mf.graphql.SyncBulkEventHistoryMutation

internal object SyncBulkEventHistoryMutation_ResponseAdapter {
  object Data : Adapter<SyncBulkEventHistoryMutation.Data> {
    val RESPONSE_NAMES: List<String> = listOf(
      "syncBulkEventHistory"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): SyncBulkEventHistoryMutation.Data {
      var _syncBulkEventHistory: SyncBulkEventHistoryMutation.SyncBulkEventHistory? = null
      // Field order does not matter, and a duplicate name keeps the last value. A missing
      // syncBulkEventHistory leaves the result null rather than failing.
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _syncBulkEventHistory = SyncBulkEventHistory.obj().nullable()
              .fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return SyncBulkEventHistoryMutation.Data(
        syncBulkEventHistory = _syncBulkEventHistory
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: SyncBulkEventHistoryMutation.Data) {
      writer.name("syncBulkEventHistory")
      SyncBulkEventHistory.obj().nullable().toJson(writer, customScalarAdapters, value.syncBulkEventHistory)
    }
  }

  object SyncBulkEventHistory : Adapter<SyncBulkEventHistoryMutation.SyncBulkEventHistory> {
    val RESPONSE_NAMES: List<String> = listOf(
      "success"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): SyncBulkEventHistoryMutation.SyncBulkEventHistory {
      // success is read with NullableBooleanAdapter and passed on without !!, so a missing or null
      // success gives success = null instead of an exception. For example, {"success":true} gives
      // true.
      var _success: Boolean? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _success = NullableBooleanAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return SyncBulkEventHistoryMutation.SyncBulkEventHistory(
        success = _success
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: SyncBulkEventHistoryMutation.SyncBulkEventHistory) {
      writer.name("success")
      NullableBooleanAdapter.toJson(writer, customScalarAdapters, value.success)
    }
  }
}
