/*
 * Holds a schema object type implementing Message and Node, the other member of MessageUnion.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.ObjectType

public abstract class VoiceMessageType {
  public companion object {
    public val type: ObjectType = ObjectType.Builder("VoiceMessage").interfaces(listOf(MessageInterfaceType.type, NodeInterface.type)).build()
  }
}
