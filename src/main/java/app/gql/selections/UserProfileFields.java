/*
 * Describes a user profile: id, names, email, phone, avatar, a smart-lock flag, contact
 * preference, the acknowledged privacy-policy version and the multi-factor configuration. The
 * static block first wraps MultiFactorAuthFields in a UserMultiFactorAuthenticationConfig fragment
 * with __typename. It then builds the profile fields, attaching that wrapper to
 * twoFactorAuthenticationConfig. getFields returns the result.
 */
package app.gql.selections;

import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledFragment;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledSelection;
import com.elnorel.gql.denizen.type.TenantCallPreferenceEnum;

import app.graphql.schema.BooleanType;
import app.graphql.schema.IdType;
import app.graphql.schema.StringType;
import app.graphql.schema.UserMultiFactorAuthenticationConfigType;

import kotlin.collections.CollectionsKt;

import java.util.List;

public final class UserProfileFields {
  public static final int $stable;
  public static final UserProfileFields INSTANCE = new UserProfileFields();

  private static final List<CompiledField> fields;
  private static final List<CompiledSelection> mfaSelections;

  static {
    List<CompiledSelection> q;
    List<CompiledField> q2;
    StringType.Companion companion;
    // companion is assigned inside this expression and reused by the next statement, so this line
    // must run first.
    q = CollectionsKt.listOf(new CompiledField.Builder("__typename", new CompiledNotNullType((companion = StringType.Companion).getType())).build(), new CompiledFragment.Builder("UserMultiFactorAuthenticationConfig", CollectionsKt.listOf("UserMultiFactorAuthenticationConfig")).selections(MultiFactorAuthFields.INSTANCE.getFields()).build());
    mfaSelections = q;
    // id, firstName, lastName, email, the smart-lock flag, contactPreference and
    // twoFactorAuthenticationConfig are non-null. phoneNumber, avatarUrl and
    // acknowledgedPrivacyPolicyVersion may be null. mfaSelections must already be assigned when
    // this runs.
    q2 = CollectionsKt.listOf(new CompiledField.Builder("id", new CompiledNotNullType(IdType.Companion.getType())).build(), new CompiledField.Builder("firstName", new CompiledNotNullType(companion.getType())).build(), new CompiledField.Builder("lastName", new CompiledNotNullType(companion.getType())).build(), new CompiledField.Builder("email", new CompiledNotNullType(companion.getType())).build(), new CompiledField.Builder("phoneNumber", companion.getType()).build(), new CompiledField.Builder("avatarUrl", companion.getType()).build(), new CompiledField.Builder("hasSollaviaSmartLock", new CompiledNotNullType(BooleanType.Companion.getType())).build(), new CompiledField.Builder("contactPreference", new CompiledNotNullType(TenantCallPreferenceEnum.Companion.getType())).build(), new CompiledField.Builder("acknowledgedPrivacyPolicyVersion", companion.getType()).build(), new CompiledField.Builder("twoFactorAuthenticationConfig", new CompiledNotNullType(UserMultiFactorAuthenticationConfigType.Companion.getType())).selections(mfaSelections).build());
    fields = q2;
    $stable = 8;
  }

  private UserProfileFields() {
  }

  public final List<CompiledField> getFields() {
    return fields;
  }
}
