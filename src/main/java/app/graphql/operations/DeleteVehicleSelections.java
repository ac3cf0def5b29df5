/*
 * Describes, as Apollo compiled selections built once at class load, a deleteVehicle field. Its
 * single input argument is an object bound to the variables clientMutationId, tenantId and
 * vehicleId, and it reads back only clientMutationId from the payload.
 */
package app.graphql.operations;

import app.graphql.schema.DeleteVehiclePayloadType;
import app.graphql.schema.StringType;
import analytics.pairs.PairKt;
import com.apollographql.apollo3.api.CompiledArgument;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledSelection;
import com.apollographql.apollo3.api.CompiledVariable;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import java.util.List;

public final class DeleteVehicleSelections {
  public static final DeleteVehicleSelections INSTANCE;

  private static final List<CompiledSelection> clientMutationIdSelections;

  private static final List<CompiledSelection> deleteVehicleSelections;

  public static final int version = 8;

  private DeleteVehicleSelections() {
  }

  static {
    DeleteVehicleSelections instance = new DeleteVehicleSelections();
    INSTANCE = instance;
    clientMutationIdSelections = CollectionsKt.listOf((new CompiledField.Builder("clientMutationId", StringType.Companion.getType())).build());
    // The input map pairs each input key with the operation variable of the same name, so values
    // are resolved from the variables at execution time rather than fixed here. For example,
    // variables {tenantId: t, vehicleId: v} fill input.tenantId = t and input.vehicleId = v.
    deleteVehicleSelections = CollectionsKt.listOf((new CompiledField.Builder("deleteVehicle", DeleteVehiclePayloadType.Companion.getType())).arguments(CollectionsKt.listOf((new CompiledArgument.Builder("input", MapsKt.mapOf(new Pair[]{PairKt.pair("clientMutationId", new CompiledVariable("clientMutationId")), PairKt.pair("tenantId", new CompiledVariable("tenantId")), PairKt.pair("vehicleId", new CompiledVariable("vehicleId"))}))).build())).selections(instance.clientMutationIdSelections).build());
  }

  public List<CompiledSelection> getSelections() {
    return deleteVehicleSelections;
  }

}
