/*
 * Describes the getPartnerCertificate query as a tree of compiled selections: a root field that
 * takes a single lockid variable and returns a Certificate object, from which the certificate
 * string and __typename are read.
 */
package com.assaabloy.smartdevicekit.preset.mf.graphql.selections

import com.apollographql.apollo3.api.CompiledArgument
import com.apollographql.apollo3.api.CompiledField
import com.apollographql.apollo3.api.CompiledSelection
import com.apollographql.apollo3.api.CompiledVariable
import com.apollographql.apollo3.api.notNull
import com.assaabloy.smartdevicekit.preset.mf.graphql.type.Certificate
import com.assaabloy.smartdevicekit.preset.mf.graphql.type.GraphQLString

public object GetPartnerCertificateQuerySelections {
  /**
   * Both selected fields are non-null Strings. __typename makes the response state the object's
   * GraphQL type.
   */
  private val getPartnerCertificate: List<CompiledSelection> = listOf(
      CompiledField.Builder(
        name = "certificate",
        type = GraphQLString.type.notNull()
      ).build(),
      CompiledField.Builder(
        name = "__typename",
        type = GraphQLString.type.notNull()
      ).build()
  )

  /**
   * The only argument, lockid, is bound by name to the variable of the same name. Certificate.type
   * has no notNull, so the result may be null.
   */
  public val __root: List<CompiledSelection> = listOf(
      CompiledField.Builder(
        name = "getPartnerCertificate",
        type = Certificate.type
      )
      .arguments(listOf(
        CompiledArgument.Builder(
          name = "lockid",
          value = CompiledVariable("lockid")
        ).build()))
      .selections(getPartnerCertificate)
      .build()
  )
}
