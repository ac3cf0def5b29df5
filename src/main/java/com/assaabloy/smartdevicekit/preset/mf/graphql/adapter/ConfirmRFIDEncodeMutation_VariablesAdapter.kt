/*
 * Writes the confirm mutation's variables as JSON fields and refuses to read them back. The three
 * string fields are always written. partnerCardId is written only when it is Optional.Present, so
 * an absent value leaves the key out entirely, while Present(null) writes an explicit JSON null.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableStringAdapter
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.present
import com.assaabloy.smartdevicekit.preset.mf.graphql.ConfirmRFIDEncodeMutation

public object ConfirmRFIDEncodeMutation_VariablesAdapter : Adapter<ConfirmRFIDEncodeMutation> {
  /**
   * Variables only travel to the server, so every attempt to parse them throws.
   */
  public override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
      ConfirmRFIDEncodeMutation = throw IllegalStateException("Input type used in output position")

  public override fun toJson(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
    `value`: ConfirmRFIDEncodeMutation
  ) {
    writer.name("badgeId")
    StringAdapter.toJson(writer, customScalarAdapters, value.badgeId)
    writer.name("cardId")
    StringAdapter.toJson(writer, customScalarAdapters, value.cardId)
    writer.name("email")
    StringAdapter.toJson(writer, customScalarAdapters, value.email)
    // present() unwraps the Optional before the nullable string adapter writes the value;
    // Optional.Absent skips this block and emits no key.
    if (value.partnerCardId is Optional.Present) {
      writer.name("partnerCardId")
      NullableStringAdapter.present().toJson(writer, customScalarAdapters, value.partnerCardId)
    }
  }
}
