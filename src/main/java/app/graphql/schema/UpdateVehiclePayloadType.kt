package app.graphql.schema

import com.apollographql.apollo3.api.ObjectType

public abstract class UpdateVehiclePayloadType {
  public companion object {
    /**
     * The payload of the updateVehicle mutation.
     */
    public val type: ObjectType = ObjectType.Builder(name = "UpdateVehiclePayload").build()
  }
}
