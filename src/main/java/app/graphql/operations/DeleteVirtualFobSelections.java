/*
 * Builds once the Apollo compiled selections for a deleteVirtualFob field. It takes an input
 * object carrying clientMutationId and userDeviceIds from operation variables and reads back
 * clientMutationId and the failed IDs. The payload list is built first and then nested under the
 * field, and getSelections returns the result from the single INSTANCE.
 */
package app.graphql.operations;

import app.graphql.schema.DeleteVirtualFobPayloadType;
import app.graphql.schema.IdType;
import app.graphql.schema.StringType;
import analytics.pairs.PairKt;
import com.apollographql.apollo3.api.CompiledArgument;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledListType;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledSelection;
import com.apollographql.apollo3.api.CompiledVariable;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import java.util.List;

public final class DeleteVirtualFobSelections {
  public static final DeleteVirtualFobSelections INSTANCE;

  private static final List<CompiledSelection> payloadSelections;

  private static final List<CompiledSelection> deleteVirtualFobSelections;

  public static final int version = 8;

  private DeleteVirtualFobSelections() {
  }

  static {
    DeleteVirtualFobSelections instance = new DeleteVirtualFobSelections();
    INSTANCE = instance;
    // failed is typed [ID!]!: the outer CompiledNotNullType makes the list itself required and the
    // inner one forbids null entries, while an empty list is still allowed.
    payloadSelections = CollectionsKt.listOf(new CompiledField[]{(new CompiledField.Builder("clientMutationId", StringType.Companion.getType())).build(), (new CompiledField.Builder("failed", new CompiledNotNullType(new CompiledListType(new CompiledNotNullType(IdType.Companion.getType()))))).build()});
    // userDeviceIds is bound as one variable, so the whole collection comes from the caller's
    // variables.
    deleteVirtualFobSelections = CollectionsKt.listOf((new CompiledField.Builder("deleteVirtualFob", DeleteVirtualFobPayloadType.Companion.getType())).arguments(CollectionsKt.listOf((new CompiledArgument.Builder("input", MapsKt.mapOf(new Pair[]{PairKt.pair("clientMutationId", new CompiledVariable("clientMutationId")), PairKt.pair("userDeviceIds", new CompiledVariable("userDeviceIds"))}))).build())).selections(instance.payloadSelections).build());
  }

  public List<CompiledSelection> getSelections() {
    return deleteVirtualFobSelections;
  }

}
