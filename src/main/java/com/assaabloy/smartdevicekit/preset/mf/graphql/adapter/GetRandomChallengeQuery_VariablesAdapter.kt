/*
 * Serializes the lockid variable of a GetRandomChallengeQuery into the JSON request body; it only
 * writes, and any attempt to read variables back fails.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.assaabloy.smartdevicekit.preset.mf.graphql.GetRandomChallengeQuery

internal object GetRandomChallengeQuery_VariablesAdapter : Adapter<GetRandomChallengeQuery> {
  override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters): GetRandomChallengeQuery {
    // Variables only travel from client to server, so parsing them is refused by throwing
    // IllegalStateException with this message.
    error("Input type used in output position")
  }

  override fun toJson(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters, value: GetRandomChallengeQuery) {
    writer.name("lockid")
    StringAdapter.toJson(writer, customScalarAdapters, value.lockid)
  }
}
