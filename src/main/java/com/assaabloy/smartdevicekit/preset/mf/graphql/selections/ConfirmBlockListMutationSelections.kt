/*
 * Describes the confirmBlockList mutation: it passes a blockList variable and reads back a
 * GenericResponse containing a single success flag.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable
import com.assaabloy.smartdevicekit.preset.mf.graphql.type.GenericResponse
import com.assaabloy.smartdevicekit.preset.mf.graphql.type.GraphQLBoolean

public object ConfirmBlockListMutationSelections {
  /**
   * success is declared without notNull(), so the schema allows a null value here.
   */
  private val __confirmBlockList: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "success",
      type = GraphQLBoolean.type
    )
    .build()
  )

  /**
   * The one argument is bound to the blockList variable; this list relies on __confirmBlockList
   * being initialised above it.
   */
  public val __root: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "confirmBlockList",
      type = GenericResponse.type
    )
    .arguments(listOf(
      CompiledArgument.Builder(
        name = "blockList",
        value = (CompiledVariable("blockList"))
      )
      .build()
    ))
    .selections(__confirmBlockList)
    .build()
  )
}
