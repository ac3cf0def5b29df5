/*
 * Holds a schema object type for tenant connections, declaring no interfaces.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.ObjectType

public abstract class TenantConnectionType {
  public companion object {
    public val type: ObjectType = ObjectType.Builder("TenantConnection").build()
  }
}
