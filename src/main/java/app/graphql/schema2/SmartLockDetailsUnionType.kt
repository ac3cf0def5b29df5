package app.graphql.schema2

import com.apollographql.apollo3.api.UnionType

public abstract class SmartLockDetailsUnionType {
    public companion object {
        /**
         * Union of exactly three detail types: Generic, Lorneno and Yale lock details.
         */
        public val type: UnionType = UnionType(
            name = "SmartLockDetailsUnion",
            GenericSmartLockDetailsType.type,
            LornenoSmartLockDetailsType.type,
            YaleSmartLockDetailsType.type
        )
    }
}
