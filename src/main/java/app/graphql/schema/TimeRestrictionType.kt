/*
 * Exposes a shared schema object type for time restrictions, implementing only Node.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.ObjectType

public abstract class TimeRestrictionType {
  public companion object {
    public val type: ObjectType = ObjectType.Builder("TimeRestriction").interfaces(listOf(NodeInterface.type)).build()
  }
}
