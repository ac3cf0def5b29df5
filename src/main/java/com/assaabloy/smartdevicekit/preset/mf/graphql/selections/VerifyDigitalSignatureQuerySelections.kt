/*
 * Describes, as Apollo compiled selections, the verifyDigitalSignature query: one root field
 * taking two variables and returning a DigitalSignatureVerification object whose verified and
 * __typename fields are read. The private field list is nested by __root and must stay declared
 * above it, because Kotlin initializes object properties in order.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable
import com.apollographql.apollo3.api.notNull
import com.assaabloy.smartdevicekit.preset.mf.graphql.type.DigitalSignatureVerification
import com.assaabloy.smartdevicekit.preset.mf.graphql.type.GraphQLBoolean
import com.assaabloy.smartdevicekit.preset.mf.graphql.type.GraphQLString

object VerifyDigitalSignatureQuerySelections {
  /**
   * verified and __typename are both non-null, as in the encryption variant.
   */
  private val __verifyDigitalSignature: List<CompiledSelection> = listOf(
      CompiledField.Builder(
          name = "verified",
          type = GraphQLBoolean.type.notNull()
      ).build(),
      CompiledField.Builder(
          name = "__typename",
          type = GraphQLString.type.notNull()
      ).build()
  )

  /**
   * Unlike the encryption variant there is no randomchallenge argument; only digitalsignature and
   * lockid variables are bound, and the root result is nullable.
   */
  val __root: List<CompiledSelection> = listOf(
      CompiledField.Builder(
          name = "verifyDigitalSignature",
          type = DigitalSignatureVerification.type
      ).arguments(listOf(
          CompiledArgument.Builder("digitalsignature", CompiledVariable("digitalsignature")).build(),
          CompiledArgument.Builder("lockid", CompiledVariable("lockid")).build()
      )).selections(__verifyDigitalSignature)
      .build()
  )
}
