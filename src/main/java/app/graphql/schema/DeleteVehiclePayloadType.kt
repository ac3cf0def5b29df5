/*
 * Provides a single companion-held schema object type that lists no interfaces.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.ObjectType

public abstract class DeleteVehiclePayloadType {
  public companion object {
    public val type: ObjectType = ObjectType.Builder("DeleteVehiclePayload").build()
  }
}
