/*
 * Declares, as Apollo compiled selections, the four fields read for a device object. The list is
 * built once in the class initializer and exposed through the shared INSTANCE. Fields wrapped in
 * CompiledNotNullType (id, identifier) are non-null in the schema, while brand and blockedAt may
 * be null.
 */
package app.api.fields;

import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledField.Builder;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledNotNullType;

import java.util.List;

import kotlin.collections.CollectionsKt;

import app.graphql.schema2.IdType;
import app.graphql.schema2.ISO8601DateTimeType;
import app.graphql.schema2.StringType;

public final class DeviceFields {
  public static final DeviceFields INSTANCE = new DeviceFields();

  private static final List fields;

  public static final int VERSION = 8;

  private DeviceFields() {
  }

  /**
   * Returns the same list on every call, because it is assigned once when the class initializes.
   */
  public final List getFields() {
    return fields;
  }

  static {
    CompiledField idField = (new Builder("id", new CompiledNotNullType(IdType.Companion.getType()))).build();
    CompiledField brandField = (new Builder("brand", StringType.Companion.getType())).build();
    CompiledField identifierField = (new Builder("identifier", new CompiledNotNullType(StringType.Companion.getType()))).build();
    CompiledField blockedAtField = (new Builder("blockedAt", ISO8601DateTimeType.Companion.getType())).build();
    // Array order becomes the order of the list that getFields returns.
    CompiledField[] selections = new CompiledField[]{idField, brandField, identifierField, blockedAtField};
    fields = CollectionsKt.listOf(selections);
  }
}
