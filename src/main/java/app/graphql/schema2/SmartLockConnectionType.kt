/*
 * Declares the Apollo object type for the GraphQL SmartLockConnection schema name.
 */
package app.graphql.schema2

import com.apollographql.apollo3.api.ObjectType

public abstract class SmartLockConnectionType {
    public companion object {
        public val type: ObjectType = ObjectType.Builder(name = "SmartLockConnection").build()
    }
}
