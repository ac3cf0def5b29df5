/*
 * Maps the GraphQL ID scalar to kotlin.String, so ID values are handled as strings.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.CustomScalarType

public abstract class IdType {
  public companion object {
    public val type: CustomScalarType = CustomScalarType(
      name = "ID",
      className = "kotlin.String"
    )
  }
}
