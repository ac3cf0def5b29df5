package app.graphql.schema

import com.apollographql.apollo3.api.ObjectType

public abstract class UpdateTenantPayloadType {
  public companion object {
    /**
     * The payload of the updateTenant mutation.
     */
    public val type: ObjectType = ObjectType.Builder(name = "UpdateTenantPayload").build()
  }
}
