/*
 * Converts the JSON response of a GetTimeOnSiteQuery into its Data object and back. Data reads the
 * single top-level getTimeOnSite field and hands the nested object to GetTimeOnSite. It reaches
 * GetTimeOnSite through obj(), which supplies the object braces, and nullable(), which turns a
 * JSON null into a null field. GetTimeOnSite reads the tlv8 string and the integer field, and both
 * must be present.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.IntAdapter
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.nullable
import com.apollographql.apollo3.api.obj
import com.assaabloy.smartdevicekit.preset.mf.graphql.GetTimeOnSiteQuery

internal object GetTimeOnSiteQuery_ResponseAdapter {
  object Data : Adapter<GetTimeOnSiteQuery.Data> {
    val RESPONSE_NAMES: List<String> = listOf(
      "getTimeOnSite"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetTimeOnSiteQuery.Data {
      var _getTimeOnSite: GetTimeOnSiteQuery.GetTimeOnSite? = null
      // Fields may arrive in any order, and a repeated name overwrites the earlier value. Any
      // result other than index 0 ends the loop, so a missing getTimeOnSite leaves the field null.
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _getTimeOnSite = GetTimeOnSite.obj().nullable()
              .fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      return GetTimeOnSiteQuery.Data(
        getTimeOnSite = _getTimeOnSite
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetTimeOnSiteQuery.Data) {
      writer.name("getTimeOnSite")
      GetTimeOnSite.obj().nullable().toJson(writer, customScalarAdapters, value.getTimeOnSite)
    }
  }

  object GetTimeOnSite : Adapter<GetTimeOnSiteQuery.GetTimeOnSite> {
    val RESPONSE_NAMES: List<String> = listOf(
      "tlv8",
      "integer"
    )

    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetTimeOnSiteQuery.GetTimeOnSite {
      var _tlv8: String? = null
      var _integer: Int? = null
      while (true) {
        when (reader.selectName(RESPONSE_NAMES)) {
          0 -> _tlv8 = StringAdapter.fromJson(reader, customScalarAdapters)
          1 -> _integer = IntAdapter.fromJson(reader, customScalarAdapters)
          else -> break
        }
      }
      // The !! operators throw NullPointerException when tlv8 or integer never appeared. For
      // example, {"tlv8":"ab"} with no integer fails here instead of producing a partial object.
      return GetTimeOnSiteQuery.GetTimeOnSite(
        tlv8 = _tlv8!!,
        integer = _integer!!
        )
    }

    override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetTimeOnSiteQuery.GetTimeOnSite) {
      writer.name("tlv8")
      StringAdapter.toJson(writer, customScalarAdapters, value.tlv8)

      writer.name("integer")
      IntAdapter.toJson(writer, customScalarAdapters, value.integer)
    }
  }
}
