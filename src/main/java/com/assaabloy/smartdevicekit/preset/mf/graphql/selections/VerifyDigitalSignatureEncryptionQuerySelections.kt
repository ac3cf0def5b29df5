/*
 * Describes, as Apollo compiled selections, the shape of the verifyDigitalSignatureEncryption
 * query: one root field fed by three variables, from whose object result only verified and
 * __typename are read. __root is the entry point and nests the private field list. Kotlin
 * initializes object properties in declaration order, so that list must stay declared above __root
 * or __root would capture null.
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

object VerifyDigitalSignatureEncryptionQuerySelections {
  /**
   * Both fields are declared non-null, so a response lacking either does not fit this shape.
   */
  private val __verifyDigitalSignatureEncryption: List<CompiledSelection> = listOf(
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
   * Each argument is bound to a variable of the same name, so the operation must supply
   * digitalsignature, lockid and randomchallenge; the root field's type has no notNull, so it is
   * nullable.
   */
  val __root: List<CompiledSelection> = listOf(
      CompiledField.Builder(
          name = "verifyDigitalSignatureEncryption",
          type = DigitalSignatureVerification.type
      ).arguments(listOf(
          CompiledArgument.Builder("digitalsignature", CompiledVariable("digitalsignature")).build(),
          CompiledArgument.Builder("lockid", CompiledVariable("lockid")).build(),
          CompiledArgument.Builder("randomchallenge", CompiledVariable("randomchallenge")).build()
      )).selections(__verifyDigitalSignatureEncryption)
      .build()
  )
}
