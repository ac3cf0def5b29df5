/*
 * Describes the getDigitalSignature query as a tree of compiled selections: a root field fed by
 * the variables lockid and randomchallenge, returning a DigitalSignature whose signature and
 * __typename are read. Its child list is built before __root, which embeds it.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable
import com.apollographql.apollo3.api.notNull
import com.assaabloy.smartdevicekit.preset.mf.graphql.type.DigitalSignature
import com.assaabloy.smartdevicekit.preset.mf.graphql.type.GraphQLString

public object GetDigitalSignatureQuerySelections {
  /**
   * signature and __typename are both non-null Strings, so a result object without either one does
   * not fit this shape.
   */
  private val getDigitalSignature: List<CompiledSelection> = listOf(
      CompiledField.Builder(
        name = "signature",
        type = GraphQLString.type.notNull()
      ).build(),
      CompiledField.Builder(
        name = "__typename",
        type = GraphQLString.type.notNull()
      ).build()
  )

  /**
   * DigitalSignature.type is nullable, so the whole field may be null. Argument values are bound
   * to operation variables only when the operation runs.
   */
  public val __root: List<CompiledSelection> = listOf(
      CompiledField.Builder(
        name = "getDigitalSignature",
        type = DigitalSignature.type
      )
      .arguments(listOf(
        CompiledArgument.Builder(
          name = "lockid",
          value = CompiledVariable("lockid")
        ).build(),
        CompiledArgument.Builder(
          name = "randomchallenge",
          value = CompiledVariable("randomchallenge")
        ).build()))
      .selections(getDigitalSignature)
      .build()
  )
}
