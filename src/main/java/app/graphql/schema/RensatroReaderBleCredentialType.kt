/*
 * Holds one shared schema object type for this credential, built with no interfaces.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.ObjectType

public abstract class RensatroReaderBleCredentialType {
  public companion object {
    public val type: ObjectType = ObjectType.Builder("RensatroReaderBleCredential").build()
  }
}
