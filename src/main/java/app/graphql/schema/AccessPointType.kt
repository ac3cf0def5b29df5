/*
 * Builds the AccessPoint object type once and records that it implements the NodeInterface type.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.ObjectType

public abstract class AccessPointType {
  public companion object {
    public val type: ObjectType = ObjectType.Builder(name = "AccessPoint")
      .interfaces(listOf(
        NodeInterface.type
      ))
      .build()
  }
}
