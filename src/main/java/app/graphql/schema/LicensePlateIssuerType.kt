/*
 * Holds a shared schema object type for plate issuers whose only declared interface is Node.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.ObjectType

public abstract class LicensePlateIssuerType {
  public companion object {
    public val type: ObjectType = ObjectType.Builder("LicensePlateIssuer").interfaces(listOf(NodeInterface.type)).build()
  }
}
