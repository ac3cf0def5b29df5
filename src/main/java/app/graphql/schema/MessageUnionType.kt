/*
 * Defines a union of exactly two members: the text and voice message object types.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.UnionType

public abstract class MessageUnionType {
  public companion object {
    public val type: UnionType = UnionType("MessageUnion", TextMessageType.type, VoiceMessageType.type)
  }
}
