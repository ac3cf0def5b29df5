/*
 * Converts the JSON response of ConfirmBlockListMutation to and from its Kotlin model. Data reads
 * the confirmBlockList root field and passes its object to ConfirmBlockList, which reads the
 * single success flag. No field here is required, so a missing or null value leaves a null in the
 * model instead of throwing.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.NullableBooleanAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.assaabloy.smartdevicekit.preset.mf.graphql.ConfirmBlockListMutation

object ConfirmBlockListMutation_ResponseAdapter {
  object Data : Adapter<ConfirmBlockListMutation.Data> {
    val RESPONSE_NAMES = listOf<String>(
        "confirmBlockList"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        ConfirmBlockListMutation.Data {
      var _confirmBlockList: ConfirmBlockListMutation.ConfirmBlockList? = null
      loop@ while(true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          // obj() without buffering is enough here because ConfirmBlockList never rewinds;
          // nullable() maps a JSON null to a null field.
          0 -> _confirmBlockList =
              ConfirmBlockList.obj().nullable().fromJson(reader,
              customScalarAdapters)
          else -> break@loop
        }
      }
      return ConfirmBlockListMutation.Data(_confirmBlockList)
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: ConfirmBlockListMutation.Data
    ) {
      writer.name("confirmBlockList")
      ConfirmBlockList.obj().nullable().toJson(writer, customScalarAdapters,
          value.confirmBlockList)
    }
  }

  object ConfirmBlockList : Adapter<ConfirmBlockListMutation.ConfirmBlockList> {
    val RESPONSE_NAMES = listOf<String>(
        "success"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        ConfirmBlockListMutation.ConfirmBlockList {
      var _success: Boolean? = null
      // Any index other than 0 ends the loop; if success never appears, it stays null.
      loop@ while(true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _success = NullableBooleanAdapter.fromJson(reader, customScalarAdapters)
          else -> break@loop
        }
      }
      return ConfirmBlockListMutation.ConfirmBlockList(
        success = _success
      )
    }

    override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: ConfirmBlockListMutation.ConfirmBlockList
    ) {
      // The key is written even when the value is null, producing "success": null.
      writer.name("success")
      NullableBooleanAdapter.toJson(writer, customScalarAdapters, value.success)
    }
  }
}
