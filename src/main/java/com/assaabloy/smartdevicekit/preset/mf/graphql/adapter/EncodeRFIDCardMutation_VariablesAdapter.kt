/*
 * Writes the mutation's input variables as JSON name/value pairs; it cannot read them back,
 * because fromJson always throws. cardName, email and siteId are written on every call. Each
 * Optional field is written only when it is Optional.Present, so an Absent value is left out of
 * the JSON entirely, while Present(null) becomes an explicit null. The writer must already have an
 * object open, because toJson emits names without beginning or ending one.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.adapter


import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.list
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.present
import com.assaabloy.smartdevicekit.preset.mf.graphql.EncodeRFIDCardMutation

public object EncodeRFIDCardMutation_VariablesAdapter : Adapter<EncodeRFIDCardMutation> {
  public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      EncodeRFIDCardMutation {
    // error() throws IllegalStateException on every call, so this adapter can only be used for
    // serialization.
    error("Input type used in output position")
  }

  public override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: EncodeRFIDCardMutation
  ) {
    // present() unwraps the Present value before the list adapter writes it. accessIds allows null
    // entries inside the list, unlike accessPoints and locks, which use the non-null StringAdapter
    // for their elements.
    if (value.accessIds is Optional.Present) {
      writer.name("accessIds")
      NullableStringAdapter.list().nullable().present().toJson(writer,
          customScalarAdapters, value.accessIds)
    }

    if (value.accessPoints is Optional.Present) {
      writer.name("accessPoints")
      StringAdapter.list().nullable().present().toJson(writer,
          customScalarAdapters, value.accessPoints)
    }

    if (value.badgeId is Optional.Present) {
      writer.name("badgeId")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters,
          value.badgeId)
    }

    // Required fields such as cardName have no Optional wrapper and are written unconditionally.
    // Names go out in alphabetical field order, and omitted optionals are simply skipped.
    writer.name("cardName")
    StringAdapter.toJson(writer, customScalarAdapters, value.cardName)

    writer.name("email")
    StringAdapter.toJson(writer, customScalarAdapters, value.email)

    if (value.expireTime is Optional.Present) {
      writer.name("expireTime")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters,
          value.expireTime)
    }

    if (value.locks is Optional.Present) {
      writer.name("locks")
      StringAdapter.list().nullable().present().toJson(writer,
          customScalarAdapters, value.locks)
    }

    if (value.repeatDays is Optional.Present) {
      writer.name("repeatDays")
      NullableStringAdapter.list().nullable().present().toJson(writer,
          customScalarAdapters, value.repeatDays)
    }

    if (value.repeatEndTime is Optional.Present) {
      writer.name("repeatEndTime")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters,
          value.repeatEndTime)
    }

    if (value.repeatStartTime is Optional.Present) {
      writer.name("repeatStartTime")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters,
          value.repeatStartTime)
    }

    writer.name("siteId")
    StringAdapter.toJson(writer, customScalarAdapters, value.siteId)

    if (value.startTime is Optional.Present) {
      writer.name("startTime")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters,
          value.startTime)
    }
  }
}
