package app.graphql.schema

import com.apollographql.apollo3.api.ObjectType

/**
 * The paging information of a connection: hasNextPage and endCursor.
 */
public object PageInfoType {
  public val type: ObjectType = ObjectType.Builder(name = "PageInfo").build()
}
