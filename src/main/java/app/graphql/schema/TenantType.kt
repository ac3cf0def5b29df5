/*
 * Exposes a shared schema object type for tenants whose only interface is Node.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.ObjectType

public abstract class TenantType {
  public companion object {
    public val type: ObjectType = ObjectType.Builder("Tenant").interfaces(listOf(NodeInterface.type)).build()
  }
}
