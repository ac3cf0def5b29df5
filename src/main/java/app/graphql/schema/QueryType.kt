/*
 * Exposes the Query object type as one shared descriptor without interfaces.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.ObjectType

public abstract class QueryType {
  public companion object {
    public val type: ObjectType = ObjectType.Builder(name = "Query").build()
  }
}
