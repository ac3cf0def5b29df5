/*
 * Builds once the Apollo compiled selections for a requestSmartLockOfflineAuditLogs field. Its
 * input object is filled from the smartLockId and credentialId variables, and it reads back only
 * clientMutationId.
 */
package app.graphql.operations;

import app.graphql.schema.RequestSmartLockOfflineAuditLogsPayloadType;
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

public final class RequestSmartLockOfflineAuditLogsSelections {
  public static final RequestSmartLockOfflineAuditLogsSelections INSTANCE;

  private static final List<CompiledSelection> clientMutationIdSelections;

  private static final List<CompiledSelection> requestSelections;

  public static final int version = 8;

  private RequestSmartLockOfflineAuditLogsSelections() {
  }

  static {
    RequestSmartLockOfflineAuditLogsSelections instance = new RequestSmartLockOfflineAuditLogsSelections();
    INSTANCE = instance;
    // A single nullable String makes up the whole payload selection.
    clientMutationIdSelections = CollectionsKt.listOf((new CompiledField.Builder("clientMutationId", StringType.Companion.getType())).build());
    // Input keys differ from the variable names: smartLockId feeds deviceId and credentialId feeds
    // identifier, so variables {smartLockId: a, credentialId: b} send input {deviceId: a,
    // identifier: b}. No clientMutationId is sent in the input, though the payload field is still
    // selected.
    requestSelections = CollectionsKt.listOf((new CompiledField.Builder("requestSmartLockOfflineAuditLogs", RequestSmartLockOfflineAuditLogsPayloadType.Companion.getType())).arguments(CollectionsKt.listOf((new CompiledArgument.Builder("input", MapsKt.mapOf(new Pair[]{PairKt.pair("deviceId", new CompiledVariable("smartLockId")), PairKt.pair("identifier", new CompiledVariable("credentialId"))}))).build())).selections(instance.clientMutationIdSelections).build());
  }

  public List<CompiledSelection> getSelections() {
    return requestSelections;
  }

}
