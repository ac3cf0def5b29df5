/*
 * Builds once the Apollo compiled selections for a nodes lookup over the ids variable. For each
 * node that is a Tenant, it pages through the node's accessPoints after the after cursor. Six
 * lists are assigned from the innermost outward: the page-info and access-point fragments, the
 * connection body, the accessPoints field, the tenant body and finally the nodes root that
 * getSelections returns. Each assignment nests lists assigned earlier through instance, so
 * reordering would embed null instead of a selection list.
 */
package app.graphql.operations;

import app.gql.selections.AccessPointFields;
import app.gql.selections.PageInfoFields;
import app.graphql.schema.AccessPointConnectionType;
import app.graphql.schema.AccessPointType;
import app.graphql.schema.IdType;
import app.graphql.schema.NodeInterface;
import app.graphql.schema.PageInfoType;
import app.graphql.schema.StringType;
import com.apollographql.apollo3.api.CompiledArgument;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledFragment;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledListType;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledSelection;
import com.apollographql.apollo3.api.CompiledVariable;
import kotlin.collections.CollectionsKt;

import java.util.List;

public final class TenantNodesSelections {
  public static final TenantNodesSelections INSTANCE;

  private static final List<CompiledSelection> pageInfoFragmentSelections;

  private static final List<CompiledSelection> accessPointNodeSelections;

  private static final List<CompiledSelection> connectionSelections;

  private static final List<CompiledSelection> accessPointsSelections;

  private static final List<CompiledSelection> tenantSelections;

  private static final List<CompiledSelection> nodesSelections;

  public static final int version = 8;

  private TenantNodesSelections() {
  }

  static {
    TenantNodesSelections instance = new TenantNodesSelections();
    INSTANCE = instance;
    // Wraps the shared PageInfoFields selections in a PageInfo fragment next to __typename, so
    // page info is read through that fragment.
    pageInfoFragmentSelections = CollectionsKt.listOf(new CompiledSelection[]{(new CompiledField.Builder("__typename", new CompiledNotNullType(StringType.Companion.getType()))).build(), (new CompiledFragment.Builder("PageInfo", CollectionsKt.listOf("PageInfo"))).selections(PageInfoFields.INSTANCE.getSelections()).build()});
    accessPointNodeSelections = CollectionsKt.listOf(new CompiledSelection[]{(new CompiledField.Builder("__typename", new CompiledNotNullType(StringType.Companion.getType()))).build(), (new CompiledFragment.Builder("AccessPoint", CollectionsKt.listOf("AccessPoint"))).selections(AccessPointFields.INSTANCE.getSelections()).build()});
    // The connection body pairs a required pageInfo with a nullable list of nullable AccessPoint
    // nodes, each read through the AccessPoint fragment built above.
    connectionSelections = CollectionsKt.listOf(new CompiledField[]{(new CompiledField.Builder("pageInfo", new CompiledNotNullType(PageInfoType.INSTANCE.getType()))).selections(instance.pageInfoFragmentSelections).build(), (new CompiledField.Builder("nodes", new CompiledListType(AccessPointType.Companion.getType()))).selections(instance.accessPointNodeSelections).build()});
    // The single after argument is bound to the operation variable of that name, so the caller's
    // variables choose the cursor.
    accessPointsSelections = CollectionsKt.listOf((new CompiledField.Builder("accessPoints", AccessPointConnectionType.Companion.getType())).arguments(CollectionsKt.listOf((new CompiledArgument.Builder("after", new CompiledVariable("after"))).build())).selections(instance.connectionSelections).build());
    // Every node gets __typename and id, but accessPoints is read only when the node's type
    // matches the Tenant fragment; other node types return just those two fields.
    tenantSelections = CollectionsKt.listOf(new CompiledSelection[]{(new CompiledField.Builder("__typename", new CompiledNotNullType(StringType.Companion.getType()))).build(), (new CompiledField.Builder("id", new CompiledNotNullType(IdType.Companion.getType()))).build(), (new CompiledFragment.Builder("Tenant", CollectionsKt.listOf("Tenant"))).selections(instance.accessPointsSelections).build()});
    // The root list is required, but its entries may be null.
    nodesSelections = CollectionsKt.listOf((new CompiledField.Builder("nodes", new CompiledNotNullType(new CompiledListType(NodeInterface.INSTANCE.getType())))).arguments(CollectionsKt.listOf((new CompiledArgument.Builder("ids", new CompiledVariable("ids"))).build())).selections(instance.tenantSelections).build());
  }

  public List<CompiledSelection> getSelections() {
    return nodesSelections;
  }

}
