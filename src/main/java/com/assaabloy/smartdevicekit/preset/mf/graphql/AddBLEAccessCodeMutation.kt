/*
 * Defines an Apollo GraphQL mutation that sends one lock id and reads back an access code record.
 * Its lockId is written as a variable by the variables adapter. The response JSON is parsed by the
 * response adapter into Data, following the selections in rootField. The companion constants
 * supply the id, document text and name this mutation reports.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql

import com.apollographql.apollo3.api.Adapter
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CustomScalarAdapters
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.json.JsonWriter
import com.apollographql.apollo3.api.obj
import com.assaabloy.smartdevicekit.preset.mf.graphql.adapter.AddBLEAccessCodeMutation_ResponseAdapter
import com.assaabloy.smartdevicekit.preset.mf.graphql.adapter.AddBLEAccessCodeMutation_VariablesAdapter
import com.assaabloy.smartdevicekit.preset.mf.graphql.selections.AddBLEAccessCodeMutationSelections
import java.io.IOException

data class AddBLEAccessCodeMutation(
    val lockId: String
) : Mutation<AddBLEAccessCodeMutation.Data> {
  override fun id(): String = OPERATION_ID

  override fun document(): String = OPERATION_DOCUMENT

  override fun name(): String = OPERATION_NAME

  @Throws(IOException::class)
  override fun serializeVariables(writer: JsonWriter, customScalarAdapters: CustomScalarAdapters) {
    // Passes this instance to the adapter, which reads lockId from it.
    AddBLEAccessCodeMutation_VariablesAdapter.toJson(writer, customScalarAdapters, this)
  }

  /**
   * obj() wraps the Data adapter so that it reads a JSON object.
   */
  override fun adapter(): Adapter<Data> = AddBLEAccessCodeMutation_ResponseAdapter.Data.obj()

  override fun rootField(): CompiledField = CompiledField.Builder("data",
      com.assaabloy.smartdevicekit.preset.mf.graphql.type.Mutation.type)
      .selections(AddBLEAccessCodeMutationSelections.__root)
      .build()

  data class Data(
    val addBLEAccessCode: AddBLEAccessCode?
  ) : Mutation.Data

  data class AddBLEAccessCode(
    val pendingList: List<String?>?,
    val pendingDeletePages: List<Int>?,
    val code: String,
    val currentAccessCode: String?,
    val __typename: String
  )

  companion object {
    const val OPERATION_ID: String =
        "1e28ab1e5eda7e38ad384295f2e2ec4d367a9fc9c8cbcac3c1d8240e4c84b2f6"

    val OPERATION_DOCUMENT: String
      get() = "mutation AddBLEAccessCode(${'$'}lockId: String!) { addBLEAccessCode(lockId: ${'$'}lockId) { pendingList pendingDeletePages code currentAccessCode __typename } }"

    const val OPERATION_NAME: String = "AddBLEAccessCode"
  }
}
