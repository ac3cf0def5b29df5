/*
 * Builds once the Apollo compiled selections for a swipeToOpen field. Its input object carries
 * clientMutationId, accessPointId, deviceId and tenantId from variables of the same names, and it
 * reads back only clientMutationId.
 */
package app.graphql.operations;

import app.graphql.schema.StringType;
import app.graphql.schema.SwipeToOpenPayloadType;
import analytics.pairs.PairKt;
import com.apollographql.apollo3.api.CompiledArgument;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledSelection;
import com.apollographql.apollo3.api.CompiledVariable;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import java.util.List;

public final class SwipeToOpenSelections {
  public static final SwipeToOpenSelections INSTANCE;

  private static final List<CompiledSelection> clientMutationIdSelections;

  private static final List<CompiledSelection> swipeToOpenSelections;

  public static final int version = 8;

  private SwipeToOpenSelections() {
  }

  static {
    SwipeToOpenSelections instance = new SwipeToOpenSelections();
    INSTANCE = instance;
    // Only the nullable clientMutationId is selected from the payload, so this selection reads no
    // other result data.
    clientMutationIdSelections = CollectionsKt.listOf((new CompiledField.Builder("clientMutationId", StringType.Companion.getType())).build());
    // Each of the four input keys matches its variable name, so variables {accessPointId: a,
    // deviceId: d} send input.accessPointId = a and input.deviceId = d. The order of the pairs
    // only sets the key order of the built map.
    swipeToOpenSelections = CollectionsKt.listOf((new CompiledField.Builder("swipeToOpen", SwipeToOpenPayloadType.Companion.getType())).arguments(CollectionsKt.listOf((new CompiledArgument.Builder("input", MapsKt.mapOf(new Pair[]{PairKt.pair("clientMutationId", new CompiledVariable("clientMutationId")), PairKt.pair("accessPointId", new CompiledVariable("accessPointId")), PairKt.pair("deviceId", new CompiledVariable("deviceId")), PairKt.pair("tenantId", new CompiledVariable("tenantId"))}))).build())).selections(instance.clientMutationIdSelections).build());
  }

  public List<CompiledSelection> getSelections() {
    return swipeToOpenSelections;
  }

}
