/*
 * Declares the Apollo object type for the GraphQL BlockVendorRFIDTagPayload schema name.
 */
package app.graphql.schema2

import com.apollographql.apollo3.api.ObjectType

public abstract class BlockVendorRfidTagPayloadType {
    public companion object {
        public val type: ObjectType = ObjectType.Builder(name = "BlockVendorRFIDTagPayload").build()
    }
}
