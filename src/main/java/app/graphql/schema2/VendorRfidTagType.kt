/*
 * Declares the Apollo object type VendorRFIDTag, registered as implementing the Node interface
 * from NodeType.
 */
package app.graphql.schema2

import com.apollographql.apollo3.api.ObjectType

public abstract class VendorRfidTagType {
    public companion object {
        public val type: ObjectType = ObjectType.Builder(name = "VendorRFIDTag")
            .interfaces(listOf(NodeType.type))
            .build()
    }
}
