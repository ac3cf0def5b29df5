/*
 * Selects a unit's non-null id with an optional label and floor number. ResidentProfileFields
 * nests this list inside its Unit fragment.
 */
package app.gql.selections;

import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledNotNullType;

import app.graphql.schema.IdType;
import app.graphql.schema.StringType;

import kotlin.collections.CollectionsKt;

import java.util.List;

public final class UnitFields {
  public static final int $stable;
  public static final UnitFields INSTANCE = new UnitFields();

  private static final List<CompiledField> fields;

  static {
    List<CompiledField> q;
    StringType.Companion companion;
    // floorNumber uses StringType, so it is read as text, and it may be null, like label.
    // companion is assigned inside the label entry and reused for floorNumber.
    q = CollectionsKt.listOf(new CompiledField.Builder("id", new CompiledNotNullType(IdType.Companion.getType())).build(), new CompiledField.Builder("label", (companion = StringType.Companion).getType()).build(), new CompiledField.Builder("floorNumber", companion.getType()).build());
    fields = q;
    $stable = 8;
  }

  private UnitFields() {
  }

  public final List<CompiledField> getFields() {
    return fields;
  }
}
