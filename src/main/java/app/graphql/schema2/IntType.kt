/*
 * Maps the GraphQL Int scalar to the Kotlin class name kotlin.Int.
 */
package app.graphql.schema2

import com.apollographql.apollo3.api.CustomScalarType

public abstract class IntType {
    public companion object {
        public val type: CustomScalarType = CustomScalarType("Int", "kotlin.Int")
    }
}
