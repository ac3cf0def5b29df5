/*
 * Holds a schema object type for PeltaLin connections, declaring no interfaces.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.ObjectType

public abstract class PeltaLinConnectionType {
  public companion object {
    public val type: ObjectType = ObjectType.Builder("PeltaLinConnection").build()
  }
}
