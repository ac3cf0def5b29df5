/*
 * Holds one shared schema object type whose only declared interface is Node.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.ObjectType

public abstract class BuildingType {
  public companion object {
    public val type: ObjectType = ObjectType.Builder("Building").interfaces(listOf(NodeInterface.type)).build()
  }
}
