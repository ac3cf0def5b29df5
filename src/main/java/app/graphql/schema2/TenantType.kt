/*
 * Declares the Apollo object type Tenant, registered as implementing the Node interface.
 */
package app.graphql.schema2

import com.apollographql.apollo3.api.ObjectType

public abstract class TenantType {
    public companion object {
        public val type: ObjectType = ObjectType.Builder(name = "Tenant")
            .interfaces(listOf(NodeType.type))
            .build()
    }
}
