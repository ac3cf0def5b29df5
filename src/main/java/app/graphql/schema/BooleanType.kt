/*
 * Maps the GraphQL Boolean scalar to the Kotlin class name kotlin.Boolean, given as text.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.CustomScalarType

public abstract class BooleanType {
  public companion object {
    public val type: CustomScalarType = CustomScalarType(
      name = "Boolean",
      className = "kotlin.Boolean"
    )
  }
}
