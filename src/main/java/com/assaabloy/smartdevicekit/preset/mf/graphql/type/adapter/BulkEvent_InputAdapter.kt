/*
 * Writes a BulkEvent input object as request JSON, with the fields in a fixed order: accessCodeId
 * when present, then eventCode, eventIndex, lockId and timestamp; fromJson throws, because the
 * type is only ever sent.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.type.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.AnyAdapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.IntAdapter
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.present
import com.assaabloy.smartdevicekit.preset.mf.graphql.type.BulkEvent

object BulkEvent_InputAdapter : Adapter<BulkEvent> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): BulkEvent {
    throw IllegalStateException("Input type used in output position")
  }

  override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: BulkEvent,
  ) {
    // Optional.Absent leaves the accessCodeId key out entirely, while Present(null) writes an
    // explicit JSON null through the nullable adapter.
    if (value.accessCodeId is Optional.Present) {
      writer.name("accessCodeId")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.accessCodeId)
    }

    writer.name("eventCode")
    StringAdapter.toJson(writer, customScalarAdapters, value.eventCode)

    writer.name("eventIndex")
    // AnyAdapter writes whatever value eventIndex holds, such as a number, string, list or map,
    // with no fixed scalar type.
    AnyAdapter.toJson(writer, customScalarAdapters, value.eventIndex)

    writer.name("lockId")
    StringAdapter.toJson(writer, customScalarAdapters, value.lockId)

    writer.name("timestamp")
    IntAdapter.toJson(writer, customScalarAdapters, value.timestamp)

  }
}
