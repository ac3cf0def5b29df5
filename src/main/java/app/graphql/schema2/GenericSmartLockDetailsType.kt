/*
 * Declares the Apollo object type GenericSmartLockDetails, one member of SmartLockDetailsUnion.
 */
package app.graphql.schema2

import com.apollographql.apollo3.api.ObjectType

public abstract class GenericSmartLockDetailsType {
    public companion object {
        public val type: ObjectType = ObjectType.Builder(name = "GenericSmartLockDetails").build()
    }
}
