/*
 * Exposes a schema object type for license plates, implementing only the Node interface.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.ObjectType

public abstract class LicensePlateType {
  public companion object {
    public val type: ObjectType = ObjectType.Builder("LicensePlate").interfaces(listOf(NodeInterface.type)).build()
  }
}
