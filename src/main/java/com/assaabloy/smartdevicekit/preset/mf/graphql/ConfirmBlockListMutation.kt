/*
 * Wraps the ConfirmBlockList GraphQL mutation for Apollo Kotlin. An optional list of BlockList
 * inputs is serialized as the variables, and the reply is parsed into Data, which holds a nullable
 * success flag. The companion constants give the id, text and name that Apollo sends with the
 * request.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.assaabloy.smartdevicekit.preset.mf.graphql.adapter.ConfirmBlockListMutation_ResponseAdapter
import com.assaabloy.smartdevicekit.preset.mf.graphql.adapter.ConfirmBlockListMutation_VariablesAdapter
import com.assaabloy.smartdevicekit.preset.mf.graphql.selections.ConfirmBlockListMutationSelections
import com.assaabloy.smartdevicekit.preset.mf.graphql.type.BlockList

/**
 * mutation ConfirmBlockList(
 *   $blockList: [BlockList!]
 * ) {
 *   confirmBlockList(blockList: $blockList) {
 *     success
 *   }
 * }
 */
data class ConfirmBlockListMutation(
  val blockList: Optional<List<BlockList>?> = Optional.Absent
) : Mutation<ConfirmBlockListMutation.Data> {
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  override fun serializeVariables(
    writer: JsonWriter,
    customScalarAdapters: CustomScalarAdapters,
  ) {
    // With the default Optional.Absent, blockList is left out of the variables entirely.
    // Optional.Present(null) writes an explicit null, and Optional.Present(listOf(...)) writes the
    // array.
    ConfirmBlockListMutation_VariablesAdapter.toJson(writer, customScalarAdapters, this)
  }

  override fun adapter(): Adapter<Data> = ConfirmBlockListMutation_ResponseAdapter.Data.obj()

  override fun rootField(): CompiledField = CompiledField.Builder(
    name = "data",
    type = com.assaabloy.smartdevicekit.preset.mf.graphql.type.Mutation.type
  ).selections(ConfirmBlockListMutationSelections.__root).build()

  data class Data(
    val confirmBlockList: ConfirmBlockList?
  ) : Mutation.Data

  /**
   * success is nullable, so null means the server returned no value rather than false.
   */
  data class ConfirmBlockList(
    val success: Boolean?
  )

  companion object {
    /**
     * id() reports this value to identify the operation, and it is paired with the
     * OPERATION_DOCUMENT text below.
     */
    const val OPERATION_ID: String =
        "88b6d52ff034c2c9522636b4b635cab4e6bd954719e16cba4f93deec0645e4af"

    val OPERATION_DOCUMENT: String
      get() =
        "mutation ConfirmBlockList(\$blockList: [BlockList!]) { confirmBlockList(blockList: \$blockList) { success } }"

    const val OPERATION_NAME: String = "ConfirmBlockList"
  }
}
