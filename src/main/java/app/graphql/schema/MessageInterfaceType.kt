/*
 * Defines the Message interface that both text and voice message object types implement.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.InterfaceType

public abstract class MessageInterfaceType {
  public companion object {
    public val type: InterfaceType = InterfaceType.Builder("Message").build()
  }
}
