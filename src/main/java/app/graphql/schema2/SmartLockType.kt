/*
 * Declares the Apollo object type SmartLock and records that it implements the Node interface from
 * NodeType.
 */
package app.graphql.schema2

import com.apollographql.apollo3.api.ObjectType

public abstract class SmartLockType {
    public companion object {
        public val type: ObjectType = ObjectType.Builder(name = "SmartLock")
            .interfaces(listOf(NodeType.type))
            .build()
    }
}
