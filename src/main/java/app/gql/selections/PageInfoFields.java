/*
 * Selects the two fields used for cursor paging: whether another page exists and the cursor at the
 * end of the current page.
 */
package app.gql.selections;

import kotlin.collections.CollectionsKt;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledSelection;

import app.graphql.schema.BooleanType;
import app.graphql.schema.StringType;

import java.util.List;

public final class PageInfoFields {
    public static final PageInfoFields INSTANCE = new PageInfoFields();

    private static final List<CompiledSelection> __root;
    public static final int version = 8;

    static {
        // hasNextPage is non-null, while endCursor may be null. Callers must handle a missing
        // cursor before asking for the next page.
        __root = CollectionsKt.listOf(new CompiledField[]{new CompiledField.Builder("hasNextPage", new CompiledNotNullType(BooleanType.Companion.getType())).build(), new CompiledField.Builder("endCursor", StringType.Companion.getType()).build()});
    }

    private PageInfoFields() {
    }

    /**
     * Returns the shared two-field list.
     */
    public final List<CompiledSelection> getSelections() {
        return __root;
    }
}
