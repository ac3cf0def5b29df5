/*
 * Describes the getDigitalSignatureEncryption query as a tree of compiled selections: a root field
 * that takes the variables lockid and randomchallenge and returns an object whose signature and
 * __typename are read. Its shape matches getDigitalSignature, and only the field and type names
 * differ.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable
import com.apollographql.apollo3.api.notNull
import com.assaabloy.smartdevicekit.preset.mf.graphql.type.DigitalSignatureEncryption
import com.assaabloy.smartdevicekit.preset.mf.graphql.type.GraphQLString

public object GetDigitalSignatureEncryptionQuerySelections {
  /**
   * The __typename field is requested next to signature, so each response object also states its
   * GraphQL type. Both are non-null Strings.
   */
  private val getDigitalSignatureEncryption: List<CompiledSelection> = listOf(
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
   * The two argument names and their variable names are identical and lower case, so callers must
   * supply variables named exactly lockid and randomchallenge. The result type is nullable.
   */
  public val __root: List<CompiledSelection> = listOf(
      CompiledField.Builder(
        name = "getDigitalSignatureEncryption",
        type = DigitalSignatureEncryption.type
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
      .selections(getDigitalSignatureEncryption)
      .build()
  )
}
