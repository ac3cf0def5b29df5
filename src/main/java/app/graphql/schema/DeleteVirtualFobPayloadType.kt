/*
 * Builds once and shares a schema object type that implements no interfaces.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.ObjectType

public abstract class DeleteVirtualFobPayloadType {
  public companion object {
    public val type: ObjectType = ObjectType.Builder("DeleteVirtualFobPayload").build()
  }
}
