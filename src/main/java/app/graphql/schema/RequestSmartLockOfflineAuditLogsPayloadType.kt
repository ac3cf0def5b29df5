/*
 * Exposes the RequestSmartLockOfflineAuditLogsPayload object type as one shared descriptor with no
 * interfaces.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.ObjectType

public abstract class RequestSmartLockOfflineAuditLogsPayloadType {
  public companion object {
    public val type: ObjectType = ObjectType.Builder(name = "RequestSmartLockOfflineAuditLogsPayload").build()
  }
}
