package app.graphql.schema

import com.apollographql.apollo3.api.ObjectType

public abstract class OfflineUpdateType {
  public companion object {
    /**
     * One pending offline update of a smart lock.
     */
    public val type: ObjectType = ObjectType.Builder(name = "OfflineUpdate").build()
  }
}
