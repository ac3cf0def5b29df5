package app.graphql.schema

import com.apollographql.apollo3.api.ObjectType

public abstract class DoorReleaseNodeType {
  public companion object {
    /**
     * A door release, listed in a tenant's doorReleases connection.
     */
    public val type: ObjectType = ObjectType.Builder(name = "DoorRelease").interfaces(listOf(NodeInterface.type)).build()
  }
}
