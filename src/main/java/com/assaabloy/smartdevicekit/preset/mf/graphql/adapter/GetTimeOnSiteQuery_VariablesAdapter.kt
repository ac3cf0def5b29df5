/*
 * Writes the siteId variable of a GetTimeOnSiteQuery into the JSON request body; the enclosing
 * object is opened and closed outside this method.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.assaabloy.smartdevicekit.preset.mf.graphql.GetTimeOnSiteQuery

internal object GetTimeOnSiteQuery_VariablesAdapter : Adapter<GetTimeOnSiteQuery> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetTimeOnSiteQuery {
    // Variables are only serialized, so parsing them always throws IllegalStateException.
    error("Input type used in output position")
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetTimeOnSiteQuery) {
    writer.name("siteId")
    StringAdapter.toJson(writer, customScalarAdapters, value.siteId)
  }
}
