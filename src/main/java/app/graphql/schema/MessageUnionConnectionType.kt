/*
 * Exposes a schema object type for message-union connections, with no interfaces.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.ObjectType

public abstract class MessageUnionConnectionType {
  public companion object {
    public val type: ObjectType = ObjectType.Builder("MessageUnionConnection").build()
  }
}
