/*
 * Builds the interface type under the schema name UserDevice, not UserDeviceInterface.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.InterfaceType

public abstract class UserDeviceInterfaceType {
  public companion object {
    public val type: InterfaceType = InterfaceType.Builder(name = "UserDevice").build()
  }
}
