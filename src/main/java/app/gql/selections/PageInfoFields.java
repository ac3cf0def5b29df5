package app.gql.selections;

import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledSelection;

import app.graphql.schema.BooleanType;
import app.graphql.schema.StringType;

import java.util.List;

/**
 * Paging selection. hasNextPage is always present, while endCursor may be null and must be checked
 * before it is reused as a cursor.
 */
public final class PageInfoFields {
    public static final PageInfoFields INSTANCE = new PageInfoFields();

    private static final List<CompiledSelection> __root;
    public static final int version = 8;

    static {
        __root = kotlin.collections.m_2.q(new CompiledField[]{new CompiledField.Builder("hasNextPage", CompiledGraphQL._notNull(BooleanType.INSTANCE.getType())).build(), new CompiledField.Builder("endCursor", StringType.INSTANCE.getType()).build()});
    }

    private PageInfoFields() {
    }

    public final List<CompiledSelection> getSelections() {
        return __root;
    }
}
