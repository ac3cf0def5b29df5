/*
 * Defines the Device interface type that several device object types list among their interfaces.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.InterfaceType

public abstract class DeviceInterfaceType {
  public companion object {
    public val type: InterfaceType = InterfaceType.Builder("Device").build()
  }
}
