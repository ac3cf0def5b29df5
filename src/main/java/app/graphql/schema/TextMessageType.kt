/*
 * Holds a schema object type implementing Message and Node; it is one of MessageUnion's two
 * members.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.ObjectType

public abstract class TextMessageType {
  public companion object {
    public val type: ObjectType = ObjectType.Builder("TextMessage").interfaces(listOf(MessageInterfaceType.type, NodeInterface.type)).build()
  }
}
