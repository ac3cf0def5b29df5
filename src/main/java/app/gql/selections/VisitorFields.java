/*
 * Describes a visitor entry: id, name, two sizes of image URL, approval method, log time and the
 * front-desk station, of which only the name is read. The station sub-selection is built and
 * stored first, then attached to the frontDeskStation field. getFields returns the finished list.
 */
package app.gql.selections;

import com.apollographql.apollo3.api.CompiledArgument;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledSelection;
import com.elnorel.gql.denizen.type.VisitorApprovalMethodEnum;

import app.graphql.schema.FrontDeskStationType;
import app.graphql.schema.IdType;
import app.graphql.schema.ISO8601DateTimeType;
import app.graphql.schema.StringType;

import kotlin.collections.CollectionsKt;

import java.util.List;

public final class VisitorFields {
  public static final int $stable;

  public static final VisitorFields INSTANCE = new VisitorFields();

  private static final List<CompiledField> fields;

  /**
   * One nullable name field. It must be assigned before the visitor list uses it.
   */
  private static final List<CompiledSelection> frontDeskStationSelections;

  static {
    List<CompiledSelection> q;
    q = CollectionsKt.listOf(new CompiledField.Builder("name", StringType.Companion.getType()).build());
    frontDeskStationSelections = q;
    List<CompiledField> q2;
    // imageUrl is requested twice, with fixed size arguments medium and thumb. The aliases
    // mediumImageUrl and thumbImageUrl give each its own response key, so both coexist.
    // approvalMethod, loggedAt and frontDeskStation are non-null, unlike name and the image URLs.
    q2 = CollectionsKt.listOf(new CompiledField.Builder("id", new CompiledNotNullType(IdType.Companion.getType())).build(),
        new CompiledField.Builder("name", (StringType.Companion).getType()).build(),
        new CompiledField.Builder("imageUrl", StringType.Companion.getType())
            .alias("mediumImageUrl")
            .arguments(CollectionsKt.listOf(
                new CompiledArgument.Builder("size", "medium").build())
            ).build(),
        new CompiledField.Builder("imageUrl", StringType.Companion.getType())
            .alias("thumbImageUrl")
            .arguments(CollectionsKt.listOf(
                new CompiledArgument.Builder("size", "thumb").build())
            ).build(),
        new CompiledField.Builder("approvalMethod", new CompiledNotNullType(VisitorApprovalMethodEnum.Companion.getType())).build(),
        new CompiledField.Builder("loggedAt", new CompiledNotNullType(ISO8601DateTimeType.Companion.getType())).build(),
        new CompiledField.Builder("frontDeskStation", new CompiledNotNullType(FrontDeskStationType.Companion.getType()))
            .selections(frontDeskStationSelections).build()
    );
    fields = q2;
    $stable = 8;
  }

  private VisitorFields() {}

  public final List<CompiledField> getFields() {
    return fields;
  }
}
