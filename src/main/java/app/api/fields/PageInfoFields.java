/*
 * Describes the paging selection of a connection: two non-null booleans saying whether more pages
 * exist in each direction, and two nullable cursor strings. They are assembled once into the
 * static list returned through INSTANCE.
 */
package app.api.fields;

import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledField.Builder;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledNotNullType;

import java.util.List;

import kotlin.collections.CollectionsKt;

import app.graphql.schema2.BooleanType;
import app.graphql.schema2.StringType;

public final class PageInfoFields {
  public static final PageInfoFields INSTANCE = new PageInfoFields();

  private static final List fields;

  public static final int VERSION = 8;

  private PageInfoFields() {
  }

  /**
   * Same list instance on every call, fixed at class initialization.
   */
  public final List getFields() {
    return fields;
  }

  static {
    CompiledField hasNextPageField = (new Builder("hasNextPage", new CompiledNotNullType(BooleanType.Companion.getType()))).build();
    // The cursors carry no CompiledNotNullType wrapper, unlike the two booleans, so this selection
    // allows a null cursor.
    CompiledField endCursorField = (new Builder("endCursor", StringType.Companion.getType())).build();
    CompiledField hasPreviousPageField = (new Builder("hasPreviousPage", new CompiledNotNullType(BooleanType.Companion.getType()))).build();
    CompiledField startCursorField = (new Builder("startCursor", StringType.Companion.getType())).build();
    CompiledField[] selections = new CompiledField[]{hasNextPageField, endCursorField, hasPreviousPageField, startCursorField};
    fields = CollectionsKt.listOf(selections);
  }
}
