/*
 * Holds one named schema object type, built once without declared interfaces.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.ObjectType

public abstract class YaleUserAuthTokenType {
  public companion object {
    public val type: ObjectType = ObjectType.Builder("YaleUserAuthToken").build()
  }
}
