package app.graphql.schema

import com.apollographql.apollo3.api.CustomScalarType

public abstract class FloatType {
  public companion object {
    /**
     * This is the built-in Float scalar, mapped by class name to kotlin.Double.
     */
    public val type: CustomScalarType = CustomScalarType(
      name = "Float",
      className = "kotlin.Double"
    )
  }
}
