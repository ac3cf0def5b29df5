package app.graphql.schema2

import com.apollographql.apollo3.api.ObjectType

public abstract class LornenoAccessCodeType {
    public companion object {
        /**
         * Apollo object type for the GraphQL "LornenoAccessCode" schema type.
         */
        public val type: ObjectType = ObjectType.Builder(name = "LornenoAccessCode").build()
    }
}
