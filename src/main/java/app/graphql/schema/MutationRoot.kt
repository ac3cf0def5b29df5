package app.graphql.schema

import com.apollographql.apollo3.api.ObjectType

/**
 * The root mutation type of this schema, the parent type of every mutation's root field.
 */
public object MutationRoot {
  public val type: ObjectType = ObjectType.Builder(name = "Mutation").build()
}
