/*
 * Selects a property summary: a required id and reservationsEnabled flag, plus name and image URL,
 * which may be null. The static block builds the list once, and getFields returns that same list
 * to every caller.
 */
package app.gql.selections;

import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledNotNullType;

import app.graphql.schema.BooleanType;
import app.graphql.schema.IdType;
import app.graphql.schema.StringType;

import kotlin.collections.CollectionsKt;

import java.util.List;

public final class PropertySummaryFields {
  public static final int $stable;
  public static final PropertySummaryFields INSTANCE = new PropertySummaryFields();

  private static final List<CompiledField> fields;

  static {
    List<CompiledField> q;
    StringType.Companion companion;
    // The companion variable is set inside the name entry and then reused for imageUrl. No field
    // here takes arguments or nested selections.
    q = CollectionsKt.listOf(new CompiledField[]{new CompiledField.Builder("id", new CompiledNotNullType(IdType.Companion.getType())).build(), new CompiledField.Builder("name", (companion = StringType.Companion).getType()).build(), new CompiledField.Builder("reservationsEnabled", new CompiledNotNullType(BooleanType.Companion.getType())).build(), new CompiledField.Builder("imageUrl", companion.getType()).build()});
    fields = q;
    $stable = 8;
  }

  private PropertySummaryFields() {
  }

  public final List<CompiledField> getFields() {
    return fields;
  }
}
