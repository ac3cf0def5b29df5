/*
 * Lists the multi-factor settings read for a user: whether they are enabled, whether they are
 * required, and which methods apply. UserProfileFields nests this list under its
 * UserMultiFactorAuthenticationConfig fragment.
 */
package app.gql.selections;

import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledListType;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.elnorel.gql.denizen.type.UserMultiFactorAuthenticationTypesEnum;

import app.graphql.schema.BooleanType;

import kotlin.collections.CollectionsKt;

import java.util.List;

public final class MultiFactorAuthFields {
  public static final int $stable;
  public static final MultiFactorAuthFields INSTANCE = new MultiFactorAuthFields();

  private static final List<CompiledField> fields;

  static {
    List<CompiledField> q;
    BooleanType.Companion companion;
    // types is a non-null list of non-null enum values, so the list is always present and holds no
    // null entries, though it may be empty. enabled and required share one BooleanType companion,
    // assigned inside the first entry.
    q = CollectionsKt.listOf(new CompiledField.Builder("enabled", new CompiledNotNullType((companion = BooleanType.Companion).getType())).build(), new CompiledField.Builder("required", new CompiledNotNullType(companion.getType())).build(), new CompiledField.Builder("types", new CompiledNotNullType(new CompiledListType(new CompiledNotNullType(UserMultiFactorAuthenticationTypesEnum.Companion.getType())))).build());
    fields = q;
    $stable = 8;
  }

  private MultiFactorAuthFields() {
  }

  public final List<CompiledField> getFields() {
    return fields;
  }
}
