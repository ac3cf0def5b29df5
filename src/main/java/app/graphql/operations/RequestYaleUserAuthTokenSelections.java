/*
 * Builds once the Apollo compiled selections for an auth-token request field. Its input object
 * carries only clientMutationId, and it reads back clientMutationId plus a userAuthToken object
 * with accessToken and expiresIn. The token, payload and root lists are assigned in that order, so
 * each level nests an already-built inner list.
 */
package app.graphql.operations;

import app.graphql.schema.IntType;
import app.graphql.schema.RequestYaleUserAuthTokenPayloadType;
import app.graphql.schema.StringType;
import app.graphql.schema.YaleUserAuthTokenType;
import analytics.pairs.PairKt;
import com.apollographql.apollo3.api.CompiledArgument;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledSelection;
import com.apollographql.apollo3.api.CompiledVariable;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import java.util.List;

public final class RequestYaleUserAuthTokenSelections {
  public static final RequestYaleUserAuthTokenSelections INSTANCE;

  private static final List<CompiledSelection> tokenSelections;

  private static final List<CompiledSelection> payloadSelections;

  private static final List<CompiledSelection> requestSelections;

  public static final int version = 8;

  private RequestYaleUserAuthTokenSelections() {
  }

  static {
    RequestYaleUserAuthTokenSelections instance = new RequestYaleUserAuthTokenSelections();
    INSTANCE = instance;
    // accessToken is a required String and expiresIn a nullable Int, so a returned token has an
    // access token but may have no expiry.
    tokenSelections = CollectionsKt.listOf(new CompiledField[]{(new CompiledField.Builder("accessToken", new CompiledNotNullType(StringType.Companion.getType()))).build(), (new CompiledField.Builder("expiresIn", IntType.Companion.getType())).build()});
    payloadSelections = CollectionsKt.listOf(new CompiledField[]{(new CompiledField.Builder("userAuthToken", YaleUserAuthTokenType.Companion.getType())).selections(instance.tokenSelections).build(), (new CompiledField.Builder("clientMutationId", StringType.Companion.getType())).build()});
    // With a single pair, MapsKt.mapOf takes the pair directly instead of an array. This gives an
    // input map with the one key clientMutationId bound to the variable of that name.
    requestSelections = CollectionsKt.listOf((new CompiledField.Builder("requestYaleUserAuthToken", RequestYaleUserAuthTokenPayloadType.Companion.getType())).arguments(CollectionsKt.listOf((new CompiledArgument.Builder("input", MapsKt.mapOf(PairKt.pair("clientMutationId", new CompiledVariable("clientMutationId"))))).build())).selections(instance.payloadSelections).build());
  }

  public List<CompiledSelection> getSelections() {
    return requestSelections;
  }

}
