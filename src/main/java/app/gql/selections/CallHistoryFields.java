/*
 * Describes, as Apollo compiled selections, the fields read for one call-history entry:
 * identifiers, log time, image, notification type, display status and the device involved. The
 * static block builds the device sub-selection first and then the entry field list that points to
 * it. getFields hands out that single prebuilt list. The device part asks for __typename plus a
 * fragment over eight device types, whose selections come from NodeNameSelections.
 */
package app.gql.selections;

import com.apollographql.apollo3.api.CompiledArgument;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledFragment;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledSelection;
import com.apollographql.apollo3.api.CompiledVariable;
import com.elnorel.gql.denizen.type.CallNotificationTypeEnum;
import com.elnorel.gql.denizen.type.CallStatusEnum;

import app.graphql.schema.DeviceUnionType;
import app.graphql.schema.ISO8601DateTimeType;
import app.graphql.schema.IdType;
import app.graphql.schema.StringType;

import kotlin.collections.CollectionsKt;

import java.util.List;

public final class CallHistoryFields {
  public static final int $stable;

  public static final CallHistoryFields INSTANCE = new CallHistoryFields();

  private static final List<CompiledField> fields;
  private static final List<CompiledSelection> typenameSelections;

  static {
    List<CompiledSelection> q;
    List<CompiledField> q2;
    // companion is assigned inside the guid entry and reused for imageUrl, so both fields share
    // the StringType type.
    StringType.Companion companion;
    // __typename lets the fragment below be matched at runtime. A device whose type is Keypad gets
    // the NodeNameSelections fields, while a type outside the eight listed yields only __typename.
    q = CollectionsKt.listOf(
        new CompiledField.Builder("__typename", new CompiledNotNullType(StringType.Companion.getType())).build(),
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
    typenameSelections = q;

    // This must run after typenameSelections is assigned; built earlier, the device field would
    // receive a null selection list. Only id is wrapped in CompiledNotNullType, so every other
    // field may be null. imageUrl takes its size from the operation variable imageSize, so the
    // value is supplied per request rather than fixed here.
    q2 = CollectionsKt.listOf(
        new CompiledField.Builder("id", new CompiledNotNullType(IdType.Companion.getType())).build(),
        new CompiledField.Builder("guid", (companion = StringType.Companion).getType()).build(),
        new CompiledField.Builder("loggedAt", ISO8601DateTimeType.Companion.getType()).build(),
        new CompiledField.Builder("imageUrl", companion.getType()).arguments(
                CollectionsKt.listOf(
                    new CompiledArgument.Builder("size", new CompiledVariable("imageSize")).build()
                ))
            .build(),
        new CompiledField.Builder(
            "notificationType",
            CallNotificationTypeEnum.Companion.getType()
        )
            .build(),
        new CompiledField.Builder("displayStatus", CallStatusEnum.Companion.getType()).build(),
        new CompiledField.Builder("device", DeviceUnionType.Companion.getType())
            .selections(typenameSelections)
            .build()
    );
    fields = q2;
    $stable = 8;
  }

  private CallHistoryFields() {
  }

  /**
   * Returns the same list, built once in the static block, on every call, so all callers share one
   * instance.
   */
  public final List<CompiledField> getFields() {
    return fields;
  }
}
