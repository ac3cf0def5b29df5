/*
 * Describes the selection for a smart lock whose details field is a union. The details selection
 * holds __typename and one inline fragment per possible concrete type, and each fragment carries
 * its own list of nullable string fields. The static lists are built from inner to outer in the
 * initializer, because each outer builder takes the finished inner list. The result is exposed
 * through INSTANCE.getFields.
 */
package app.api.fields;

import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledField.Builder;
import com.apollographql.apollo3.api.CompiledFragment;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledSelection;

import java.util.List;

import kotlin.collections.CollectionsKt;

import app.graphql.schema2.IdType;
import app.graphql.schema2.SmartLockDetailsUnionType;
import app.graphql.schema2.StringType;

public final class SmartLockFields {
  public static final SmartLockFields INSTANCE = new SmartLockFields();

  /**
   * Fields of the first concrete details type: device id and site id.
   */
  private static final List detailsFields;

  /**
   * Fields of the second concrete details type: token, house id, lock id and serial number, all
   * nullable strings.
   */
  private static final List yaleDetailsFields;

  /**
   * Selection applied to the details union: __typename followed by both fragments.
   */
  private static final List lockTypeFields;

  private static final List fields;

  public static final int VERSION = 8;

  private SmartLockFields() {
  }

  public final List getFields() {
    return fields;
  }

  static {
    CompiledField deviceIdField = (new Builder("deviceId", StringType.Companion.getType())).build();
    CompiledField siteIdField = (new Builder("siteId", StringType.Companion.getType())).build();
    CompiledField[] detailsSelections = new CompiledField[]{deviceIdField, siteIdField};
    detailsFields = CollectionsKt.listOf(detailsSelections);
    CompiledField accessTokenField = (new Builder("accessToken", StringType.Companion.getType())).build();
    CompiledField houseIdField = (new Builder("houseId", StringType.Companion.getType())).build();
    CompiledField lockIdField = (new Builder("lockId", StringType.Companion.getType())).build();
    CompiledField serialNumberField = (new Builder("serialNumber", StringType.Companion.getType())).build();
    CompiledField[] yaleSelections = new CompiledField[]{accessTokenField, houseIdField, lockIdField, serialNumberField};
    yaleDetailsFields = CollectionsKt.listOf(yaleSelections);
    CompiledField typenameField = (new Builder("__typename", new CompiledNotNullType(StringType.Companion.getType()))).build();
    // Each fragment's type condition lists only its own type name, so at most one of the two
    // applies to a given details value.
    CompiledFragment detailsFragment = (new CompiledFragment.Builder("LornenoSmartLockDetails", CollectionsKt.listOf("LornenoSmartLockDetails"))).selections(detailsFields).build();
    CompiledFragment yaleFragment = (new CompiledFragment.Builder("YaleSmartLockDetails", CollectionsKt.listOf("YaleSmartLockDetails"))).selections(yaleDetailsFields).build();
    CompiledSelection[] lockTypeSelections = new CompiledSelection[]{typenameField, detailsFragment, yaleFragment};
    lockTypeFields = CollectionsKt.listOf(lockTypeSelections);
    CompiledField idField = (new Builder("id", new CompiledNotNullType(IdType.Companion.getType()))).build();
    CompiledField nameField = (new Builder("name", StringType.Companion.getType())).build();
    CompiledField brandField = (new Builder("brand", StringType.Companion.getType())).build();
    // details points at the union selection; the field is nullable, so a lock may come back with
    // no details.
    CompiledField detailsField = (new Builder("details", SmartLockDetailsUnionType.Companion.getType())).selections(lockTypeFields).build();
    CompiledField[] selections = new CompiledField[]{idField, nameField, brandField, detailsField};
    fields = CollectionsKt.listOf(selections);
  }
}
