/*
 * Declares the Apollo object type Unit, registered as implementing the Node interface.
 */
package app.graphql.schema2

import com.apollographql.apollo3.api.ObjectType

public abstract class UnitType {
    public companion object {
        public val type: ObjectType = ObjectType.Builder(name = "Unit")
            .interfaces(listOf(NodeType.type))
            .build()
    }
}
