/*
 * Writes the two variables of BLEAccessCodeListSyncMutation, lockId then code, as fields of an
 * object the caller has already opened; reading them back throws IllegalStateException.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.adapter

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.StringAdapter
import com.apollographql.apollo3.api.json.JsonReader
import com.apollographql.apollo3.api.json.JsonWriter
import com.assaabloy.smartdevicekit.preset.mf.graphql.BLEAccessCodeListSyncMutation

object BLEAccessCodeListSyncMutation_VariablesAdapter :
    Adapter<BLEAccessCodeListSyncMutation> {
    override fun fromJson(reader: JsonReader, customScalarAdapters: CustomScalarAdapters):
        BLEAccessCodeListSyncMutation {
      error("Input type used in output position")
    }

   override fun toJson(
      writer: JsonWriter,
      customScalarAdapters: CustomScalarAdapters,
      value: BLEAccessCodeListSyncMutation
    ) {
      // Both variables are non-null strings with no Optional wrapper, so both keys appear in every
      // output.
      writer.name("lockId")
      StringAdapter.toJson(writer, customScalarAdapters, value.lockId)

      writer.name("code")
      StringAdapter.toJson(writer, customScalarAdapters, value.code)
    }
  }
