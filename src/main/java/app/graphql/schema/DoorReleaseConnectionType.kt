package app.graphql.schema

import com.apollographql.apollo3.api.ObjectType

public abstract class DoorReleaseConnectionType {
  public companion object {
    /**
     * A page of a tenant's door releases.
     */
    public val type: ObjectType = ObjectType.Builder(name = "DoorReleaseConnection").build()
  }
}
