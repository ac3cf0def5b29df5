/*
 * Describes the selections fetched for one door-release event: id, creation time, image, license
 * plate with its issuer, release type and method, and the access point and device involved. The
 * static block builds the nested lists bottom-up: issuer fields, then plate fields, then access
 * point and device selections. It builds the event field list last, because each list is passed by
 * reference when its enclosing field is built. getFields returns that final list.
 */
package app.gql.selections;

import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledFragment;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledSelection;
import com.elnorel.gql.denizen.type.DoorReleaseMethodsEnum;
import com.elnorel.gql.denizen.type.DoorReleaseTypesEnum;

import app.graphql.schema.AccessPointType;
import app.graphql.schema.DeviceUnionType;
import app.graphql.schema.ISO8601DateTimeType;
import app.graphql.schema.IdType;
import app.graphql.schema.LicensePlateIssuerType;
import app.graphql.schema.LicensePlateType;
import app.graphql.schema.StringType;

import kotlin.collections.CollectionsKt;

import java.util.List;

public final class DoorReleaseFields {

  public static final int $stable;

  public static final DoorReleaseFields INSTANCE = new DoorReleaseFields();

  /**
   * Top-level event fields. Every entry except id is nullable, so a response may lack the plate,
   * access point or device.
   */
  private static final List<CompiledField> fields;
  private static final List<CompiledSelection> deviceSelections;
  private static final List<CompiledSelection> accessPointSelections;
  /**
   * Plate id, number and issuer are all non-null once a plate is present; the licensePlate field
   * itself stays nullable.
   */
  private static final List<CompiledField> licensePlateFields;
  /**
   * Used by the issuer field of licensePlateFields, so it is assigned first in the static block.
   */
  private static final List<CompiledField> idNameCountryFields;

  static {
    List<CompiledField> q;
    q = CollectionsKt.listOf(
        new CompiledField.Builder("id", new CompiledNotNullType(IdType.Companion.getType()))
            .build(),
        new CompiledField.Builder("name", new CompiledNotNullType(StringType.Companion.getType()))
            .build(),
        new CompiledField.Builder("country", new CompiledNotNullType(StringType.Companion.getType()))
            .build()
    );
    idNameCountryFields = q;

    List<CompiledField> q4;
    q4 = CollectionsKt.listOf(
        new CompiledField.Builder("id", new CompiledNotNullType(IdType.Companion.getType()))
            .build(),
        new CompiledField.Builder("number", new CompiledNotNullType(StringType.Companion.getType()))
            .build(),
        new CompiledField.Builder("issuer", new CompiledNotNullType(LicensePlateIssuerType.Companion.getType()))
            .selections(idNameCountryFields)
            .build()
    );
    licensePlateFields = q4;

    List<CompiledSelection> q5;
    // An access point carries __typename plus a fragment restricted to the AccessPoint type, whose
    // selections come from NodeTypeSelections.
    q5 = CollectionsKt.listOf(
        new CompiledField.Builder("__typename", new CompiledNotNullType(StringType.Companion.getType()))
            .build(),
        new CompiledFragment.Builder("AccessPoint", CollectionsKt.listOf("AccessPoint"))
            .selections(NodeTypeSelections.INSTANCE.getSelections())
            .build()
    );
    accessPointSelections = q5;

    List<CompiledSelection> q7;
    // This covers eight device types. A device of any other type returns only __typename, so its
    // name fields stay absent.
    q7 = CollectionsKt.listOf(
        new CompiledField.Builder("__typename", new CompiledNotNullType(StringType.Companion.getType()))
            .build(),
        new CompiledFragment.Builder("Device", CollectionsKt.listOf(
            "CloudBasedAccessController",
            "Elevator",
            "FrontDeskStation",
            "Intercom",
            "KeyLocker",
            "Keypad",
            "RemoteLock",
            "SmartLock")
        ).selections(NodeNameSelections.INSTANCE.getSelections()).build()
    );
    deviceSelections = q7;

    List<CompiledField> q6;
    // This must follow all four helper assignments; moving it earlier would pass null to
    // selections. Unlike the call-history entry, imageUrl here takes no size argument.
    q6 = CollectionsKt.listOf(
        new CompiledField.Builder("id", new CompiledNotNullType(IdType.Companion.getType()))
            .build(),
        new CompiledField.Builder("createdAt", ISO8601DateTimeType.Companion.getType())
            .build(),
        new CompiledField.Builder("imageUrl", StringType.Companion.getType())
            .build(),
        new CompiledField.Builder("licensePlate", LicensePlateType.Companion.getType())
            .selections(licensePlateFields)
            .build(),
        new CompiledField.Builder("type", DoorReleaseTypesEnum.Companion.getType())
            .build(),
        new CompiledField.Builder("method", DoorReleaseMethodsEnum.Companion.getType())
            .build(),
        new CompiledField.Builder("accessPoint", AccessPointType.Companion.getType())
            .selections(accessPointSelections)
            .build(),
        new CompiledField.Builder("device", DeviceUnionType.Companion.getType())
            .selections(deviceSelections)
            .build()
    );
    fields = q6;

    $stable = 8;
  }

  private DoorReleaseFields() {}

  /**
   * Returns the one list built in the static block, shared by every caller.
   */
  public final List<CompiledField> getFields() {
    return fields;
  }
}
