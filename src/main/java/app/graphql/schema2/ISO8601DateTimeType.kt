/*
 * Maps the GraphQL ISO8601DateTime scalar to kotlin.Any, so no narrower Kotlin type is declared.
 */
package app.graphql.schema2

import com.apollographql.apollo3.api.CustomScalarType

public abstract class ISO8601DateTimeType {
    public companion object {
        public val type: CustomScalarType = CustomScalarType("ISO8601DateTime", "kotlin.Any")
    }
}
