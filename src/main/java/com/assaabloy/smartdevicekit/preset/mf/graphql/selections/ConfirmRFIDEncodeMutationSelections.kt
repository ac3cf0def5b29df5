/*
 * Describes the confirmRFIDEncode mutation. Four variables, badgeId, cardId, email and
 * partnerCardId, become arguments of a root field of type GenericResponse, and only its nullable
 * success flag is requested.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable
import com.assaabloy.smartdevicekit.preset.mf.graphql.type.GenericResponse
import com.assaabloy.smartdevicekit.preset.mf.graphql.type.GraphQLBoolean

public object ConfirmRFIDEncodeMutationSelections {
  /**
   * Declared before __root so it is already initialised when __root is built.
   */
  private val __confirmRFIDEncode: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "success",
      type = GraphQLBoolean.type
    )
    .build()
  )

  /**
   * Argument names and variable names are identical here. Renaming an argument means renaming its
   * CompiledVariable to match the operation's variable.
   */
  public val __root: List<CompiledSelection> = listOf(
    CompiledField.Builder(
      name = "confirmRFIDEncode",
      type = GenericResponse.type
    )
    .arguments(listOf(
      CompiledArgument.Builder(
        name = "badgeId",
        value = (CompiledVariable("badgeId"))
      )
      .build(),
      CompiledArgument.Builder(
        name = "cardId",
        value = (CompiledVariable("cardId"))
      )
      .build(),
      CompiledArgument.Builder(
        name = "email",
        value = (CompiledVariable("email"))
      )
      .build(),
      CompiledArgument.Builder(
        name = "partnerCardId",
        value = (CompiledVariable("partnerCardId"))
      )
      .build()
    ))
    .selections(__confirmRFIDEncode)
    .build()
  )
}
