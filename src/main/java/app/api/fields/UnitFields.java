/*
 * Lists the two fields selected on a unit, a non-null id and a non-null label, built once at class
 * initialization. ResidentFields wraps this same list inside its Unit fragment.
 */
package app.api.fields;

import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledField.Builder;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledNotNullType;

import java.util.List;

import kotlin.collections.CollectionsKt;

import app.graphql.schema2.IdType;
import app.graphql.schema2.StringType;

public final class UnitFields {
  public static final UnitFields INSTANCE = new UnitFields();

  private static final List fields;

  public static final int VERSION = 8;

  private UnitFields() {
  }

  /**
   * Returns the shared list, so a change here also changes the resident selection.
   */
  public final List getFields() {
    return fields;
  }

  static {
    CompiledField idField = (new Builder("id", new CompiledNotNullType(IdType.Companion.getType()))).build();
    CompiledField labelField = (new Builder("label", new CompiledNotNullType(StringType.Companion.getType()))).build();
    CompiledField[] selections = new CompiledField[]{idField, labelField};
    fields = CollectionsKt.listOf(selections);
  }
}
