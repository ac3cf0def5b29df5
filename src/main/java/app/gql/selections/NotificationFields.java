/*
 * Describes the fields read for a notification: id, title, body, creation time, image and logo
 * URLs, origin and the source that produced it. The source is a union, so the static block first
 * builds a one-field name selection. It then wraps that selection in a Device fragment over eight
 * device types. Finally it builds the notification fields that reference that wrapper, which
 * getFields returns.
 */
package app.gql.selections;

import com.apollographql.apollo3.api.CompiledArgument;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledFragment;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledSelection;
import com.apollographql.apollo3.api.CompiledVariable;
import com.elnorel.gql.denizen.type.MessageOriginEnum;

import app.graphql.schema.IdType;
import app.graphql.schema.ISO8601DateTimeType;
import app.graphql.schema.MessageSourceUnionType;
import app.graphql.schema.StringType;

import kotlin.collections.CollectionsKt;

import java.util.List;

public final class NotificationFields {
  public static final int $stable;

  public static final NotificationFields INSTANCE = new NotificationFields();

  private static final List<CompiledField> fields;

  /**
   * Holds only a nullable name. It applies only when the source is one of the listed device types.
   */
  private static final List<CompiledSelection> nameSelection;
  private static final List<CompiledSelection> sourceSelections;

  static {
    List<CompiledSelection> q, q2;
    List<CompiledField> q3;
    StringType.Companion companion;
    // One StringType companion is fetched here and reused for every string field below, including
    // __typename.
    companion = StringType.Companion;

    q = CollectionsKt.listOf(new CompiledField.Builder("name", companion.getType()).build());
    nameSelection = q;
    // Needs nameSelection assigned first. A source whose __typename is not among the eight types
    // returns only __typename, so no name is read for it.
    q2 = CollectionsKt.listOf(new CompiledField.Builder("__typename", new CompiledNotNullType(companion.getType())).build(),
        new CompiledFragment.Builder("Device", CollectionsKt.listOf("CloudBasedAccessController", "Elevator", "FrontDeskStation", "Intercom", "KeyLocker", "Keypad", "RemoteLock", "SmartLock"))
            .selections(nameSelection).build()
    );
    sourceSelections = q2;


    // imageUrl and logoUrl both read size from the single imageSize variable, so one request value
    // sizes both images. Every field except id is nullable.
    q3 = CollectionsKt.listOf(new CompiledField.Builder("id", new CompiledNotNullType(IdType.Companion.getType())).build(),
        new CompiledField.Builder("title", companion.getType()).build(),
        new CompiledField.Builder("body", companion.getType()).build(),
        new CompiledField.Builder("createdAt", ISO8601DateTimeType.Companion.getType()).build(),
        new CompiledField.Builder("imageUrl", companion.getType()).arguments(
            CollectionsKt.listOf(
                new CompiledArgument.Builder("size", new CompiledVariable("imageSize")).build())
        ).build(),
        new CompiledField.Builder("logoUrl", companion.getType()).arguments(
            CollectionsKt.listOf(
                new CompiledArgument.Builder("size", new CompiledVariable("imageSize")).build())
        ) .build(),
        new CompiledField.Builder("origin", MessageOriginEnum.Companion.getType()).build(),
        new CompiledField.Builder("source", MessageSourceUnionType.Companion.getType())
            .selections(sourceSelections).build()
    );
    fields = q3;
    $stable = 8;
  }

  private NotificationFields() {
  }

  public final List<CompiledField> getFields() {
    return fields;
  }
}
