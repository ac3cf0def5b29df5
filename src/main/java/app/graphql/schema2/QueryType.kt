/*
 * Declares the Apollo object type for the GraphQL root Query type.
 */
package app.graphql.schema2

import com.apollographql.apollo3.api.ObjectType

public abstract class QueryType {
    public companion object {
        public val type: ObjectType = ObjectType.Builder(name = "Query").build()
    }
}
