/*
 * Defines a GraphQL mutation that sends an optional list of block-list inputs and reads back one
 * cardList string. The Apollo runtime takes the request text, name and identifier from id(),
 * document() and name(). It writes the variables through serializeVariables, which hands the whole
 * object to the variables adapter. It parses the reply with the adapter from adapter() into Data.
 * rootField() pairs the root mutation type with the generated selections so that response fields
 * can be matched to the query.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.assaabloy.smartdevicekit.preset.mf.graphql.adapter.EncodeBlockListMutation_ResponseAdapter
import com.assaabloy.smartdevicekit.preset.mf.graphql.adapter.EncodeBlockListMutation_VariablesAdapter
import com.assaabloy.smartdevicekit.preset.mf.graphql.selections.EncodeBlockListMutationSelections
import com.assaabloy.smartdevicekit.preset.mf.graphql.type.BlockList

/**
 * The default Absent is kept apart from Optional.Present(null), so a missing list and an explicit
 * null are different inputs; the element type is non-null, which matches [BlockList!] in the
 * document.
 */
data class EncodeBlockListMutation(
  val blockList: Optional<List<BlockList>?> = Optional.Absent
) : Mutation<EncodeBlockListMutation.Data> {
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    EncodeBlockListMutation_VariablesAdapter.toJson(writer, customScalarAdapters, this)
  }

  override fun adapter(): Adapter<Data> = EncodeBlockListMutation_ResponseAdapter.Data.obj()

  override fun rootField(): CompiledField = CompiledField.Builder(
    name = "data",
    type = com.assaabloy.smartdevicekit.preset.mf.graphql.type.Mutation.type
  ).selections(EncodeBlockListMutationSelections.__root).build()

  /**
   * The encodeBlockList field is nullable, so a reply whose field is null still gives a Data,
   * while any object that is present must carry a non-null cardList.
   */
  data class Data(
    val encodeBlockList: EncodeBlockList?
  ) : Mutation.Data

  data class EncodeBlockList(
    val cardList: String
  )

  companion object {
    const val OPERATION_ID: String =
        "3a253b7c5bb16b3a8669026218da941240f3cea2f4b24503d1377381964961e3"

    /**
     * The backslash keeps Kotlin from reading $blockList as a string template, so the text sent
     * holds the GraphQL variable name itself.
     */
    val OPERATION_DOCUMENT: String
      get() =
        "mutation EncodeBlockList(\$blockList: [BlockList!]) { encodeBlockList(blockList: \$blockList) { cardList } }"

    const val OPERATION_NAME: String = "EncodeBlockList"
  }
}
