/*
 * Builds once the Apollo compiled selections for a requestMobileCredential field. Its input object
 * takes clientMutationId and brand from operation variables, and it reads back only
 * clientMutationId.
 */
package app.graphql.operations;

import app.graphql.schema.RequestMobileCredentialPayloadType;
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

public final class RequestMobileCredentialSelections {
  public static final RequestMobileCredentialSelections INSTANCE;

  private static final List<CompiledSelection> clientMutationIdSelections;

  private static final List<CompiledSelection> requestSelections;

  public static final int version = 8;

  private RequestMobileCredentialSelections() {
  }

  static {
    RequestMobileCredentialSelections instance = new RequestMobileCredentialSelections();
    INSTANCE = instance;
    // The payload is read only for clientMutationId, a nullable String, so no credential data
    // comes back through this selection.
    clientMutationIdSelections = CollectionsKt.listOf((new CompiledField.Builder("clientMutationId", StringType.Companion.getType())).build());
    // brand is forwarded as a variable, so whatever value the caller supplies is sent unchanged in
    // the input object. The payload field itself is nullable.
    requestSelections = CollectionsKt.listOf((new CompiledField.Builder("requestMobileCredential", RequestMobileCredentialPayloadType.Companion.getType())).arguments(CollectionsKt.listOf((new CompiledArgument.Builder("input", MapsKt.mapOf(new Pair[]{PairKt.pair("clientMutationId", new CompiledVariable("clientMutationId")), PairKt.pair("brand", new CompiledVariable("brand"))}))).build())).selections(instance.clientMutationIdSelections).build());
  }

  public List<CompiledSelection> getSelections() {
    return requestSelections;
  }

}
