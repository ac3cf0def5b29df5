/*
 * Defines one operating-hours entry as from and to strings plus the days they cover. getFields
 * returns the list built once in the static block.
 */
package app.gql.selections;

import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledListType;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.elnorel.gql.denizen.type.DayEnum;

import app.graphql.schema.StringType;

import kotlin.collections.CollectionsKt;

import java.util.List;

public final class OperatingHoursFields {
  public static final int $stable;

  public static final OperatingHoursFields INSTANCE = new OperatingHoursFields();

  private static final List<CompiledField> fields;

  static {
    List<CompiledField> q;
    StringType.Companion companion;
    // from and to are nullable strings. days is a nullable list whose elements, when the list is
    // present, are never null DayEnum values.
    q = CollectionsKt.listOf(new CompiledField.Builder("from", (companion = StringType.Companion).getType()).build(),
        new CompiledField.Builder("to", companion.getType()).build(),
        new CompiledField.Builder("days", new CompiledListType(new CompiledNotNullType(DayEnum.Companion.getType()))).build()
    );
    fields = q;
    $stable = 8;
  }

  private OperatingHoursFields() {
  }

  public final List<CompiledField> getFields() {
    return fields;
  }
}
