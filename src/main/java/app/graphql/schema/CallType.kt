/*
 * Exposes a shared schema object type for calls, implementing only the Node interface.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.ObjectType

public abstract class CallType {
  public companion object {
    public val type: ObjectType = ObjectType.Builder("Call").interfaces(listOf(NodeInterface.type)).build()
  }
}
