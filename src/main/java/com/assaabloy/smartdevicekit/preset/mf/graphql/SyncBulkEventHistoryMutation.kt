/*
 * Describes one GraphQL mutation that uploads a list of BulkEvent inputs and reads back a single
 * success flag. Apollo writes $events through the variables adapter, sends document() or id(), and
 * parses the data object into Data with adapter(). rootField() is typed against the schema's
 * Mutation root rather than Query.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.assaabloy.smartdevicekit.preset.mf.graphql.adapter.SyncBulkEventHistoryMutation_ResponseAdapter
import com.assaabloy.smartdevicekit.preset.mf.graphql.adapter.SyncBulkEventHistoryMutation_VariablesAdapter
import com.assaabloy.smartdevicekit.preset.mf.graphql.selections.SyncBulkEventHistoryMutationSelections
import com.assaabloy.smartdevicekit.preset.mf.graphql.type.BulkEvent

data class SyncBulkEventHistoryMutation(
  val events: Optional<List<BulkEvent>?> = Optional.Absent,
) : Mutation<SyncBulkEventHistoryMutation.Data> {
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  override fun rootField(): CompiledField = CompiledField.Builder(
    name = "data",
    type = com.assaabloy.smartdevicekit.preset.mf.graphql.type.Mutation.type
  ).selections(SyncBulkEventHistoryMutationSelections.__root).build()

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    SyncBulkEventHistoryMutation_VariablesAdapter.toJson(writer, customScalarAdapters, this)
  }

  override fun adapter(): Adapter<Data> = SyncBulkEventHistoryMutation_ResponseAdapter.Data.obj()

  data class Data(
    val syncBulkEventHistory: SyncBulkEventHistory?,
  ) : Mutation.Data

  /**
   * success is nullable, so a null differs from false: it means the server gave no value.
   */
  data class SyncBulkEventHistory(
    val success: Boolean?,
  )

  companion object {
    const val OPERATION_ID: String =
        "5891ca3433c2777564dd897505e1222808cddef90edc0062d901687af5a0930f"

    const val OPERATION_NAME: String = "SyncBulkEventHistory"

    val OPERATION_DOCUMENT: String = "mutation SyncBulkEventHistory(\$events: [BulkEvent!]) { syncBulkEventHistory(events: \$events) { success } }"
  }
}
