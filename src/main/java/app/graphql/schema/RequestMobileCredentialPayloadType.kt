/*
 * Exposes the RequestMobileCredentialPayload object type as a single descriptor declaring no
 * interfaces.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.ObjectType

public abstract class RequestMobileCredentialPayloadType {
  public companion object {
    public val type: ObjectType = ObjectType.Builder(name = "RequestMobileCredentialPayload").build()
  }
}
