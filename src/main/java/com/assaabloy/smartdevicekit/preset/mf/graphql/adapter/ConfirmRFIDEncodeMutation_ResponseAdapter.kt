/*
 * Converts the confirm mutation's JSON response into ConfirmRFIDEncodeMutation.Data and back
 * again. Data's adapter reads the single "confirmRFIDEncode" key and passes its value to the
 * nested ConfirmRFIDEncode adapter. That adapter is wrapped by obj(), which opens and closes the
 * nested object's braces, and by nullable(), which turns a JSON null into a null field. Writing
 * follows the same path in reverse, with each adapter emitting only its own field names and
 * values.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableBooleanAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.assaabloy.smartdevicekit.preset.mf.graphql.ConfirmRFIDEncodeMutation

public object ConfirmRFIDEncodeMutation_ResponseAdapter {
  public object ConfirmRFIDEncode : Adapter<ConfirmRFIDEncodeMutation.ConfirmRFIDEncode> {
    /**
     * The position of a name in this list is the index that selectName returns, so 0 means
     * "success".
     */
    public val RESPONSE_NAMES: List<String> = listOf("success")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        ConfirmRFIDEncodeMutation.ConfirmRFIDEncode {
      var _success: Boolean? = null
      while (true) {
        // Any result other than 0 ends the loop, so only the listed field is taken from the
        // object.
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _success = NullableBooleanAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // If the "success" key is missing, the local stays null, and the nullable field accepts
      // that.
      return ConfirmRFIDEncodeMutation.ConfirmRFIDEncode(
        success = _success
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: ConfirmRFIDEncodeMutation.ConfirmRFIDEncode
    ) {
      // Only the name and the value are written here; the surrounding braces come from the obj()
      // wrapper that Data's adapter uses.
      writer.name("success")
      NullableBooleanAdapter.toJson(writer, customScalarAdapters, value.success)
    }
  }

  public object Data : Adapter<ConfirmRFIDEncodeMutation.Data> {
    public val RESPONSE_NAMES: List<String> = listOf("confirmRFIDEncode")

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        ConfirmRFIDEncodeMutation.Data {
      var _confirmRFIDEncode: ConfirmRFIDEncodeMutation.ConfirmRFIDEncode? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // Example: {"confirmRFIDEncode": null} gives Data with a null field, while
          // {"confirmRFIDEncode": {"success": true}} gives a nested object whose success is true.
          0 -> _confirmRFIDEncode = ConfirmRFIDEncode.obj().nullable().fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return ConfirmRFIDEncodeMutation.Data(
        confirmRFIDEncode = _confirmRFIDEncode
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      `value`: ConfirmRFIDEncodeMutation.Data
    ) {
      writer.name("confirmRFIDEncode")
      ConfirmRFIDEncode.obj().nullable().toJson(writer, customScalarAdapters, value.confirmRFIDEncode)
    }
  }
}
