/*
 * Builds the User object type, declaring NodeInterface as its only interface.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.ObjectType

public abstract class UserType {
  public companion object {
    public val type: ObjectType = ObjectType.Builder(name = "User")
      .interfaces(listOf(
        NodeInterface.type
      ))
      .build()
  }
}
