package app.graphql.schema2

import com.apollographql.apollo3.api.ObjectType

public abstract class FetchLornenoAccessCodesPayloadType {
    public companion object {
        /**
         * Apollo object type registered under its exact GraphQL schema name
         * "FetchLornenoAccessCodesPayload".
         */
        public val type: ObjectType =
            ObjectType.Builder(name = "FetchLornenoAccessCodesPayload").build()
    }
}
