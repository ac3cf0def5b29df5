/*
 * Builds an InterfaceType descriptor for AmenityInterface, which AmenityKeyLocker and AmenitySpace
 * list among their interfaces.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.InterfaceType

public abstract class AmenityInterfaceType {
  public companion object {
    public val type: InterfaceType = InterfaceType.Builder(name = "AmenityInterface").build()
  }
}
