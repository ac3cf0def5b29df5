/*
 * Exposes a single schema object type built by name, with no interfaces.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.ObjectType

public abstract class CallElevatorPayloadType {
  public companion object {
    public val type: ObjectType = ObjectType.Builder("CallElevatorPayload").build()
  }
}
