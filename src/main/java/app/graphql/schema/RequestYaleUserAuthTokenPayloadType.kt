/*
 * Exposes this user auth-token request payload object type as a descriptor without interfaces.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.ObjectType

public abstract class RequestYaleUserAuthTokenPayloadType {
  public companion object {
    public val type: ObjectType = ObjectType.Builder(name = "RequestYaleUserAuthTokenPayload").build()
  }
}
