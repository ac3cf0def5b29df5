/*
 * Builds once the Apollo compiled selections for a requestSmartLockOfflineUpdates field. The field
 * maps the smartLockId and credentialId variables into its input object and reads back the id of
 * each returned offline update. Three lists nest innermost first (id, then offlineUpdates, then
 * the root field), and getSelections returns the root.
 */
package app.graphql.operations;

import app.graphql.schema.IdType;
import app.graphql.schema.OfflineUpdateType;
import app.graphql.schema.RequestSmartLockOfflineUpdatesPayloadType;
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

public final class RequestSmartLockOfflineUpdatesSelections {
  public static final RequestSmartLockOfflineUpdatesSelections INSTANCE;

  private static final List<CompiledSelection> idSelections;

  private static final List<CompiledSelection> offlineUpdatesSelections;

  private static final List<CompiledSelection> requestSelections;

  public static final int version = 8;

  private RequestSmartLockOfflineUpdatesSelections() {
  }

  static {
    RequestSmartLockOfflineUpdatesSelections instance = new RequestSmartLockOfflineUpdatesSelections();
    INSTANCE = instance;
    idSelections = CollectionsKt.listOf((new CompiledField.Builder("id", IdType.Companion.getType())).build());
    // offlineUpdates is typed [OfflineUpdate!], so the list may be null or empty but never holds a
    // null entry. Each entry yields only a nullable id.
    offlineUpdatesSelections = CollectionsKt.listOf((new CompiledField.Builder("offlineUpdates", new CompiledListType(new CompiledNotNullType(OfflineUpdateType.Companion.getType())))).selections(instance.idSelections).build());
    // As in the audit-log request, smartLockId is sent as deviceId and credentialId as identifier,
    // so variables {smartLockId: a, credentialId: b} become input {deviceId: a, identifier: b}.
    requestSelections = CollectionsKt.listOf((new CompiledField.Builder("requestSmartLockOfflineUpdates", RequestSmartLockOfflineUpdatesPayloadType.Companion.getType())).arguments(CollectionsKt.listOf((new CompiledArgument.Builder("input", MapsKt.mapOf(new Pair[]{PairKt.pair("deviceId", new CompiledVariable("smartLockId")), PairKt.pair("identifier", new CompiledVariable("credentialId"))}))).build())).selections(instance.offlineUpdatesSelections).build());
  }

  public List<CompiledSelection> getSelections() {
    return requestSelections;
  }

}
