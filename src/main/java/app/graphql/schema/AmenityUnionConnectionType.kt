/*
 * Exposes the AmenityUnionConnection object type as one shared descriptor, declaring no
 * interfaces.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.ObjectType

public abstract class AmenityUnionConnectionType {
  public companion object {
    public val type: ObjectType = ObjectType.Builder(name = "AmenityUnionConnection").build()
  }
}
