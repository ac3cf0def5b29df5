/*
 * Describes, as Apollo compiled selections, the verifyLockCertificate query: one root field fed by
 * lockcertificate and lockid and returning a LockVerification object. Only its non-null verified
 * flag and __typename are selected. __root nests the private list, which must stay declared first
 * since Kotlin initializes object properties top to bottom.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable
import com.apollographql.apollo3.api.notNull
import com.assaabloy.smartdevicekit.preset.mf.graphql.type.GraphQLBoolean
import com.assaabloy.smartdevicekit.preset.mf.graphql.type.GraphQLString
import com.assaabloy.smartdevicekit.preset.mf.graphql.type.LockVerification

object VerifyLockCertificateQuerySelections {
  private val __verifyLockCertificate: List<CompiledSelection> = listOf(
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
   * Arguments map one to one onto same-named variables; the LockVerification result itself is
   * nullable because notNull is not applied.
   */
  val __root: List<CompiledSelection> = listOf(
      CompiledField.Builder(
          name = "verifyLockCertificate",
          type = LockVerification.type
      ).arguments(listOf(
          CompiledArgument.Builder("lockcertificate", CompiledVariable("lockcertificate")).build(),
          CompiledArgument.Builder("lockid", CompiledVariable("lockid")).build()
      )).selections(__verifyLockCertificate)
      .build()
  )
}
