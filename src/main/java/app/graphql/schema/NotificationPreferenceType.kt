package app.graphql.schema

import com.apollographql.apollo3.api.ObjectType

/**
 * A tenant's notification preferences, which NotificationPreferenceFragment selects.
 */
public object NotificationPreferenceType {
  public val type: ObjectType = ObjectType.Builder(name = "NotificationPreference").build()
}
