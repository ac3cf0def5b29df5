/*
 * Exposes one named schema object type that declares no interfaces.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.ObjectType

public abstract class SwipeToOpenPayloadType {
  public companion object {
    public val type: ObjectType = ObjectType.Builder("SwipeToOpenPayload").build()
  }
}
