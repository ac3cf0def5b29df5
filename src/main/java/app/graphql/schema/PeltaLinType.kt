package app.graphql.schema

import com.apollographql.apollo3.api.ObjectType

public abstract class PeltaLinType {
  public companion object {
    /**
     * This name must match the server typename exactly, or fragments on PeltaLin never match.
     */
    public val type: ObjectType = ObjectType.Builder("PeltaLin").interfaces(listOf(NodeInterface.type)).build()
  }
}
