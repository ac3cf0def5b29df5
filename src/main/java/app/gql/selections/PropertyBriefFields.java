/*
 * Selects a brief property description: a non-null id, an optional name, a non-null
 * reservationsEnabled flag and an optional image URL. getFields returns the list built once at
 * class initialization.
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

public final class PropertyBriefFields {
  public static final int $stable;
  public static final PropertyBriefFields INSTANCE = new PropertyBriefFields();

  private static final List<CompiledField> fields;

  static {
    List<CompiledField> q;
    StringType.Companion companion;
    // name and imageUrl share the StringType companion assigned inside the name entry. imageUrl is
    // requested with no arguments.
    q = CollectionsKt.listOf(new CompiledField[]{new CompiledField.Builder("id", new CompiledNotNullType(IdType.Companion.getType())).build(), new CompiledField.Builder("name", (companion = StringType.Companion).getType()).build(), new CompiledField.Builder("reservationsEnabled", new CompiledNotNullType(BooleanType.Companion.getType())).build(), new CompiledField.Builder("imageUrl", companion.getType()).build()});
    fields = q;
    $stable = 8;
  }

  private PropertyBriefFields() {
  }

  public final List<CompiledField> getFields() {
    return fields;
  }
}
