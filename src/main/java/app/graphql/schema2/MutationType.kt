/*
 * Declares the Apollo object type for the GraphQL root Mutation type.
 */
package app.graphql.schema2

import com.apollographql.apollo3.api.ObjectType

public abstract class MutationType {
    public companion object {
        public val type: ObjectType = ObjectType.Builder(name = "Mutation").build()
    }
}
