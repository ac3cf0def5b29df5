package app.graphql.schema

import com.apollographql.apollo3.api.InterfaceType

/**
 * The Node interface of this schema: every type with a global id implements it.
 */
public object NodeInterface {
  public val type: InterfaceType = InterfaceType.Builder("Node").build()
}
