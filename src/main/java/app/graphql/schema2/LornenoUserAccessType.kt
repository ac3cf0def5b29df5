package app.graphql.schema2

import com.apollographql.apollo3.api.ObjectType

public abstract class LornenoUserAccessType {
    public companion object {
        /**
         * Apollo object type for the GraphQL "LornenoUserAccess" schema type.
         */
        public val type: ObjectType = ObjectType.Builder(name = "LornenoUserAccess").build()
    }
}
