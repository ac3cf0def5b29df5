/*
 * Holds one shared schema object type that declares no interfaces at all.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.ObjectType

public abstract class CallConnectionType {
  public companion object {
    public val type: ObjectType = ObjectType.Builder("CallConnection").build()
  }
}
