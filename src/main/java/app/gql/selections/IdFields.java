/*
 * Holds a one-element selection with just the non-null id field. NodeNameSelections and
 * NodeTypeSelections reuse it inside their Node fragments.
 */
package app.gql.selections;

import kotlin.collections.CollectionsKt;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledSelection;

import app.graphql.schema.IdType;

import java.util.List;

public final class IdFields {
    public static final IdFields INSTANCE = new IdFields();

    private static final List<CompiledSelection> __root;
    public static final int version = 8;

    static {
        // The single-argument listOf yields a one-element list.
        __root = CollectionsKt.listOf(new CompiledField.Builder("id", new CompiledNotNullType(IdType.Companion.getType())).build());
    }

    private IdFields() {
    }

    public final List<CompiledSelection> getSelections() {
        return __root;
    }
}
