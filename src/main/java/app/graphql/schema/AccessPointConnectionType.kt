/*
 * Exposes an ObjectType descriptor named AccessPointConnection, built once, implementing no
 * interfaces.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.ObjectType

public abstract class AccessPointConnectionType {
  public companion object {
    public val type: ObjectType = ObjectType.Builder(name = "AccessPointConnection").build()
  }
}
