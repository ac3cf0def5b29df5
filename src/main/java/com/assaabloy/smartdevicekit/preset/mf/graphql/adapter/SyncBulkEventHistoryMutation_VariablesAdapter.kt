/*
 * Writes the optional events variable of a SyncBulkEventHistoryMutation into the request JSON,
 * encoding each list entry as an object with BulkEvent_InputAdapter; reading variables back
 * throws.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.apollographql.apollo3.api.present
import com.assaabloy.smartdevicekit.preset.mf.graphql.SyncBulkEventHistoryMutation
import com.assaabloy.smartdevicekit.preset.mf.graphql.type.adapter.BulkEvent_InputAdapter

internal object SyncBulkEventHistoryMutation_VariablesAdapter : Adapter<SyncBulkEventHistoryMutation> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): SyncBulkEventHistoryMutation {
    error("Input type used in output position")
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: SyncBulkEventHistoryMutation) {
    // Optional.Absent omits the key entirely, while Present(null) writes "events": null.
    // Present(listOf(a, b)) writes a two-element array of objects, because present() unwraps the
    // Optional and nullable() permits the null case.
    if (value.events is Optional.Present) {
      writer.name("events")
      BulkEvent_InputAdapter.obj().list().nullable().present().toJson(writer, customScalarAdapters, value.events)
    }
  }
}
