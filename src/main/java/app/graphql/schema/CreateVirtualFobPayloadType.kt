/*
 * Holds a named schema object type with no interfaces, shared through the companion.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.ObjectType

public abstract class CreateVirtualFobPayloadType {
  public companion object {
    public val type: ObjectType = ObjectType.Builder("CreateVirtualFobPayload").build()
  }
}
