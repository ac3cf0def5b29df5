/*
 * Describes the selection for a user: nullable email, site id and integer user type, plus
 * userAccess, a list of access entries. The selection for those entries is the accessFields list
 * built just before it. Both lists are set once in the static initializer, and the outer one is
 * returned through INSTANCE.
 */
package app.api.fields;

import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledField.Builder;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledListType;
import com.apollographql.apollo3.api.CompiledNotNullType;

import java.util.List;

import kotlin.collections.CollectionsKt;

import app.graphql.schema2.IntType;
import app.graphql.schema2.LornenoUserAccessType;
import app.graphql.schema2.StringType;

public final class UserFields {
  public static final UserFields INSTANCE = new UserFields();

  /**
   * Per-entry fields of userAccess: access id, access level and device id, each a nullable string.
   */
  private static final List accessFields;

  private static final List fields;

  public static final int VERSION = 8;

  private UserFields() {
  }

  public final List getFields() {
    return fields;
  }

  static {
    CompiledField accessIdField = (new Builder("accessId", StringType.Companion.getType())).build();
    CompiledField accessLevelField = (new Builder("accessLevel", StringType.Companion.getType())).build();
    CompiledField deviceIdField = (new Builder("deviceId", StringType.Companion.getType())).build();
    CompiledField[] accessSelections = new CompiledField[]{accessIdField, accessLevelField, deviceIdField};
    accessFields = CollectionsKt.listOf(accessSelections);
    CompiledField emailField = (new Builder("email", StringType.Companion.getType())).build();
    CompiledField siteIdField = (new Builder("siteId", StringType.Companion.getType())).build();
    // Read the type from the inside out: the list itself may be null, but each element in it is
    // non-null, and the selection applies to each element.
    CompiledField userAccessField = (new Builder("userAccess", new CompiledListType(new CompiledNotNullType(LornenoUserAccessType.Companion.getType())))).selections(accessFields).build();
    CompiledField userTypeField = (new Builder("userType", IntType.Companion.getType())).build();
    CompiledField[] selections = new CompiledField[]{emailField, siteIdField, userAccessField, userTypeField};
    fields = CollectionsKt.listOf(selections);
  }
}
