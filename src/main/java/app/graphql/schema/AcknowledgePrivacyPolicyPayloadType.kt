/*
 * Exposes the AcknowledgePrivacyPolicyPayload object type as a single shared descriptor without
 * interfaces.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.ObjectType

public abstract class AcknowledgePrivacyPolicyPayloadType {
  public companion object {
    public val type: ObjectType = ObjectType.Builder(name = "AcknowledgePrivacyPolicyPayload").build()
  }
}
