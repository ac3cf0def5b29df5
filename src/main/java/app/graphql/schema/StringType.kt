/*
 * Maps the GraphQL String scalar to kotlin.String, the same class that IdType uses.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.CustomScalarType

public abstract class StringType {
  public companion object {
    public val type: CustomScalarType = CustomScalarType(
      name = "String",
      className = "kotlin.String"
    )
  }
}
