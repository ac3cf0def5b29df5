package app.graphql.schema

import com.apollographql.apollo3.api.ObjectType

public abstract class UpdateMePayloadType {
  public companion object {
    /**
     * The payload of the updateMe mutation.
     */
    public val type: ObjectType = ObjectType.Builder(name = "UpdateMePayload").build()
  }
}
