/*
 * Exposes the RequestSmartLockOfflineUpdatesPayload object type as one shared descriptor with no
 * interfaces.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.ObjectType

public abstract class RequestSmartLockOfflineUpdatesPayloadType {
  public companion object {
    public val type: ObjectType = ObjectType.Builder(name = "RequestSmartLockOfflineUpdatesPayload").build()
  }
}
