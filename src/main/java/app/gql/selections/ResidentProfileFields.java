/*
 * Describes a resident's profile: identity and names, an inactivity date, an away message, PIN
 * codes, feature flags, and the linked unit, building and notification preference. Each linked
 * object is requested as __typename plus a fragment for one type. Those fragments take their
 * selections from UnitFields, BuildingFields or TenantPreferenceFields. The static block builds
 * the three wrappers first and then the profile field list that references them; getFields returns
 * that list.
 */
package app.gql.selections;

import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledFragment;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledSelection;

import app.graphql.schema.BooleanType;
import app.graphql.schema.BuildingType;
import app.graphql.schema.CamerasNavigation;
import app.graphql.schema.IdType;
import app.graphql.schema.ISO8601DateTimeType;
import app.graphql.schema.NotificationPreferenceType;
import app.graphql.schema.StringType;

import kotlin.collections.CollectionsKt;

import java.util.List;

public final class ResidentProfileFields {
  public static final int $stable;

  public static final ResidentProfileFields INSTANCE = new ResidentProfileFields();

  private static final List<CompiledField> fields;
  /**
   * Holds the NotificationPreference fragment used by the notificationPreference field.
   */
  private static final List<CompiledSelection> state;
  private static final List<CompiledSelection> buildingSelections;
  private static final List<CompiledSelection> unitSelections;

  static {
    List<CompiledSelection> q;
    List<CompiledSelection> q2;
    // The Unit fragment reuses UnitFields, so the unit's id, label and floorNumber are read. The
    // assignment to unitSelections sits at the end of this same statement line.
    q = CollectionsKt.listOf(
            new CompiledField.Builder("__typename", new CompiledNotNullType(StringType.Companion.getType())).build(),
            new CompiledFragment.Builder("Unit", CollectionsKt.listOf("Unit")).selections(UnitFields.INSTANCE.getFields()).build());unitSelections = q;

    // The Building fragment takes its content from BuildingFields, read once when this class
    // initializes.
    q2 = CollectionsKt.listOf(
            new CompiledField.Builder("__typename", new CompiledNotNullType(StringType.Companion.getType())).build(),
            new CompiledFragment.Builder("Building", CollectionsKt.listOf("Building")).selections(BuildingFields.INSTANCE.getSelections()).build()
    );
    buildingSelections = q2;

    List<CompiledSelection> q3;
    q3 = CollectionsKt.listOf(new CompiledField.Builder("__typename", new CompiledNotNullType(StringType.Companion.getType())).build(),
        new CompiledFragment.Builder("NotificationPreference", CollectionsKt.listOf("NotificationPreference"))
            .selections(TenantPreferenceFields.INSTANCE.getSelections()).build()
    );
    state = q3;

    List<CompiledField> q4;
    // Both companions are fetched once, so every string and flag field below shares them.
    StringType.Companion unitStrComp = StringType.Companion;
    BooleanType.Companion boolComp = BooleanType.Companion;
    // This must follow the three wrapper assignments, or the unit, building and
    // notificationPreference fields would get null selections. deliveryPassEnabled is a nullable
    // Boolean, while the other four flags are non-null, so it is the only flag that can come back
    // null.
    q4 = CollectionsKt.listOf(
        new CompiledField.Builder("id", new CompiledNotNullType(IdType.Companion.getType())).build(),
        new CompiledField.Builder("firstName", unitStrComp.getType()).build(),
        new CompiledField.Builder("lastName", unitStrComp.getType()).build(),
        new CompiledField.Builder("name", unitStrComp.getType()).build(),
        new CompiledField.Builder("inactiveAfter", ISO8601DateTimeType.Companion.getType()).build(),
        new CompiledField.Builder("awayMessage", unitStrComp.getType()).build(),
        new CompiledField.Builder("pinCode", unitStrComp.getType()).build(),
        new CompiledField.Builder("legacyPinCode", unitStrComp.getType()).build(),
        new CompiledField.Builder("deliveryPassEnabled", boolComp.getType()).build(),
        new CompiledField.Builder("geofenceEnabled", new CompiledNotNullType(boolComp.getType())).build(),
        new CompiledField.Builder("virtualKeyEnabled", new CompiledNotNullType(boolComp.getType())).build(),
        new CompiledField.Builder("virtualFobEntryEnabled", new CompiledNotNullType(boolComp.getType())).build(),
        new CompiledField.Builder("maintenanceRequestsEnabled", new CompiledNotNullType(boolComp.getType())).build(),
        new CompiledField.Builder("unit", CamerasNavigation.INSTANCE.getType()).selections(unitSelections).build(),
        new CompiledField.Builder("building", BuildingType.Companion.getType()).selections(buildingSelections).build(),
        new CompiledField.Builder("notificationPreference", NotificationPreferenceType.INSTANCE.getType())
            .selections(state).build());

    fields = q4;
    $stable = 8;
  }

  private ResidentProfileFields() {
  }

  /**
   * Returns the same prebuilt list on every call.
   */
  public final List<CompiledField> getFields() {
    return fields;
  }
}
