/*
 * Declares a custom scalar for date-times, mapped to the Kotlin class name kotlin.Any.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.CustomScalarType

public abstract class ISO8601DateTimeType {
  public companion object {
    public val type: CustomScalarType = CustomScalarType("ISO8601DateTime", "kotlin.Any")
  }
}
