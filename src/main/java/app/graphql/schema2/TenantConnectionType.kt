/*
 * Declares the Apollo object type for the GraphQL TenantConnection schema name.
 */
package app.graphql.schema2

import com.apollographql.apollo3.api.ObjectType

public abstract class TenantConnectionType {
    public companion object {
        public val type: ObjectType = ObjectType.Builder(name = "TenantConnection").build()
    }
}
