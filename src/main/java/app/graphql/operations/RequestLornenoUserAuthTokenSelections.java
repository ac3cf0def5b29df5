/*
 * Builds once the Apollo compiled selections for a user auth-token request field. The field takes
 * an input object of clientMutationId and tenantId and reads back clientMutationId plus a nested
 * userAuthToken object. The token list, then the payload list, then the root field are assigned in
 * that order, because each level nests the one built before it.
 */
package app.graphql.operations;

import app.graphql.schema.IntType;
import app.graphql.schema.LornenoUserAuthTokenType;
import app.graphql.schema.RequestLornenoUserAuthTokenPayloadType;
import app.graphql.schema.StringType;
import analytics.pairs.PairKt;
import com.apollographql.apollo3.api.CompiledArgument;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledSelection;
import com.apollographql.apollo3.api.CompiledVariable;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import java.util.List;

public final class RequestLornenoUserAuthTokenSelections {
  public static final RequestLornenoUserAuthTokenSelections INSTANCE;

  private static final List<CompiledSelection> tokenSelections;

  private static final List<CompiledSelection> payloadSelections;

  private static final List<CompiledSelection> requestSelections;

  public static final int version = 8;

  private RequestLornenoUserAuthTokenSelections() {
  }

  static {
    RequestLornenoUserAuthTokenSelections instance = new RequestLornenoUserAuthTokenSelections();
    INSTANCE = instance;
    // expiresIn is a nullable Int while idToken is a required String, so a returned token object
    // carries idToken but may lack an expiry.
    tokenSelections = CollectionsKt.listOf(new CompiledField[]{(new CompiledField.Builder("expiresIn", IntType.Companion.getType())).build(), (new CompiledField.Builder("idToken", new CompiledNotNullType(StringType.Companion.getType()))).build()});
    // userAuthToken itself is nullable, so the payload can carry a clientMutationId with no token
    // object.
    payloadSelections = CollectionsKt.listOf(new CompiledField[]{(new CompiledField.Builder("userAuthToken", LornenoUserAuthTokenType.Companion.getType())).selections(instance.tokenSelections).build(), (new CompiledField.Builder("clientMutationId", StringType.Companion.getType())).build()});
    // Only two input keys are sent, and both come from operation variables of the same name.
    requestSelections = CollectionsKt.listOf((new CompiledField.Builder("requestLornenoUserAuthToken", RequestLornenoUserAuthTokenPayloadType.Companion.getType())).arguments(CollectionsKt.listOf((new CompiledArgument.Builder("input", MapsKt.mapOf(new Pair[]{PairKt.pair("clientMutationId", new CompiledVariable("clientMutationId")), PairKt.pair("tenantId", new CompiledVariable("tenantId"))}))).build())).selections(instance.payloadSelections).build());
  }

  public List<CompiledSelection> getSelections() {
    return requestSelections;
  }

}
