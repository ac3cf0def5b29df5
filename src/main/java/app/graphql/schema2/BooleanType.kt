/*
 * Maps the GraphQL Boolean scalar to the Kotlin class name kotlin.Boolean.
 */
package app.graphql.schema2

import com.apollographql.apollo3.api.CustomScalarType

public abstract class BooleanType {
    public companion object {
        public val type: CustomScalarType = CustomScalarType("Boolean", "kotlin.Boolean")
    }
}
