/*
 * Describes the encodeBlockList mutation as a tree of compiled selections: the root field, the
 * operation variable that feeds its single argument, and the one field read back from its result.
 * The child list is built first and then handed to the root field's builder through selections().
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable
import com.apollographql.apollo3.api.notNull
import com.assaabloy.smartdevicekit.preset.mf.graphql.type.CardList
import com.assaabloy.smartdevicekit.preset.mf.graphql.type.GraphQLString

public object EncodeBlockListMutationSelections {
  /**
   * Only cardList is requested from the result, and notNull marks it as a String that may never be
   * null.
   */
  private val encodeBlockList: List<CompiledSelection> = listOf(
      CompiledField.Builder(
        name = "cardList",
        type = GraphQLString.type.notNull()
      ).build()
  )

  /**
   * CardList.type has no notNull, so the whole encodeBlockList value may come back null even
   * though cardList inside it may not.
   */
  public val __root: List<CompiledSelection> = listOf(
      CompiledField.Builder(
        name = "encodeBlockList",
        type = CardList.type
      )
      .arguments(listOf(
        CompiledArgument.Builder(
          name = "blockList",
          value = CompiledVariable("blockList")
        ).build()))
      .selections(encodeBlockList)
      .build()
  )
}
