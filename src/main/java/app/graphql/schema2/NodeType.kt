/*
 * Declares the Apollo interface type Node, which SmartLock, Tenant, Unit and VendorRFIDTag
 * implement.
 */
package app.graphql.schema2

import com.apollographql.apollo3.api.InterfaceType

public abstract class NodeType {
    public companion object {
        public val type: InterfaceType = InterfaceType.Builder(name = "Node").build()
    }
}
