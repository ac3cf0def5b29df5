/*
 * Lists the fields read from a keychain, with its virtual fob reduced to the fob's id. The fob's
 * child list is assigned first because the root list embeds it.
 */
package app.gql.selections;

import kotlin.collections.CollectionsKt;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledSelection;

import app.graphql.schema.BooleanType;
import app.graphql.schema.ISO8601DateTimeType;
import app.graphql.schema.IdType;
import app.graphql.schema.VirtualFobType;

import java.util.List;

public final class KeychainFields {
    public static final KeychainFields INSTANCE = new KeychainFields();

    private static final List<CompiledSelection> __root;

    /**
     * Holds only the fob's non-null id; it is named without the leading underscores the other
     * child lists use.
     */
    private static final List<CompiledSelection> virtualFob;
    public static final int version = 8;

    static {
        virtualFob = CollectionsKt.listOf(new CompiledField.Builder("id", new CompiledNotNullType(IdType.Companion.getType())).build());
        // id and active are non-null, while createdAt and virtualFob may be null. When virtualFob
        // is present, only its id is read.
        __root = CollectionsKt.listOf(new CompiledField[]{new CompiledField.Builder("id", new CompiledNotNullType(IdType.Companion.getType())).build(), new CompiledField.Builder("active", new CompiledNotNullType(BooleanType.Companion.getType())).build(), new CompiledField.Builder("createdAt", ISO8601DateTimeType.Companion.getType()).build(), new CompiledField.Builder("virtualFob", VirtualFobType.Companion.getType()).selections(virtualFob).build()});
    }

    private KeychainFields() {
    }

    public final List<CompiledSelection> getSelections() {
        return __root;
    }
}
