/*
 * Exposes one named schema object type, built once in the companion, without interfaces.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.ObjectType

public abstract class CreateVehiclePayloadType {
  public companion object {
    public val type: ObjectType = ObjectType.Builder("CreateVehiclePayload").build()
  }
}
