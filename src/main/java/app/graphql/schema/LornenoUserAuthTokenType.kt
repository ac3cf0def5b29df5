/*
 * Holds one named schema object type, built without any declared interfaces.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.ObjectType

public abstract class LornenoUserAuthTokenType {
  public companion object {
    public val type: ObjectType = ObjectType.Builder("LornenoUserAuthToken").build()
  }
}
