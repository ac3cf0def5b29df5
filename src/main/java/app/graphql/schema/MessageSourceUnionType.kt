/*
 * Defines a union whose only two possible members are the front desk station and intercom types.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.UnionType

public abstract class MessageSourceUnionType {
  public companion object {
    public val type: UnionType = UnionType("MessageSourceUnion", FrontDeskStationType.type, IntercomType.type)
  }
}
