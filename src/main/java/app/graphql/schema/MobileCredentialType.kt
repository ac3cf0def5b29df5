package app.graphql.schema

import com.apollographql.apollo3.api.InterfaceType

/**
 * The type of a user's mobileCredential field; SollaviaMobileCredential is one of its kinds.
 */
public object MobileCredentialType {
  public val type: InterfaceType = InterfaceType.Builder(name = "MobileCredential").build()
}
