/*
 * Exposes a shared schema object type for roles, implementing only Node.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.ObjectType

public abstract class RoleType {
  public companion object {
    public val type: ObjectType = ObjectType.Builder("Role").interfaces(listOf(NodeInterface.type)).build()
  }
}
