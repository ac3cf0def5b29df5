/*
 * Maps the GraphQL Int scalar to the Kotlin class name kotlin.Int, given as text.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.CustomScalarType

public abstract class IntType {
  public companion object {
    public val type: CustomScalarType = CustomScalarType(
      name = "Int",
      className = "kotlin.Int"
    )
  }
}
