/*
 * Builds the compiled selection tree for a query that loads nodes by the ids variable and, where a
 * node is a Tenant, reads one page of its vehicles connection after the after cursor. Each vehicle
 * node is read through a Vehicle fragment built from VehicleFields, the same shape
 * CreateVehicleSelections uses for the vehicle it returns. The static block fills the lists from
 * page info and vehicle fields upward to the root nodes field, which the getter returns.
 */
package app.graphql.operations;

import com.apollographql.apollo3.api.CompiledArgument;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledFragment;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledListType;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledSelection;
import com.apollographql.apollo3.api.CompiledVariable;

import app.graphql.schema.IdType;
import app.graphql.schema.NodeInterface;
import app.graphql.schema.PageInfoType;
import app.graphql.schema.StringType;
import app.graphql.schema.VehicleConnectionType;
import app.graphql.schema.VehicleType;

import app.gql.selections.PageInfoFields;
import app.gql.selections.VehicleFields;

import kotlin.collections.CollectionsKt;

import java.util.List;

public final class TenantVehiclesSelections {
    public static final TenantVehiclesSelections instance = new TenantVehiclesSelections();

    private static final List nodesField;
    private static final List tenantSelections;
    private static final List vehiclesField;
    private static final List vehiclesPageSelections;
    private static final List vehicleSelections;
    private static final List pageInfoSelections;

    public static final int version = 8;

    private TenantVehiclesSelections() {
    }

    static {
        pageInfoSelections = CollectionsKt.listOf(new CompiledSelection[]{new CompiledField.Builder("__typename", new CompiledNotNullType(StringType.Companion.getType())).build(), new CompiledFragment.Builder("PageInfo", CollectionsKt.listOf("PageInfo")).selections(PageInfoFields.INSTANCE.getSelections()).build()});
        // __typename plus a Vehicle fragment, so VehicleFields applies only to objects whose type
        // is Vehicle.
        vehicleSelections = CollectionsKt.listOf(new CompiledSelection[]{new CompiledField.Builder("__typename", new CompiledNotNullType(StringType.Companion.getType())).build(), new CompiledFragment.Builder("Vehicle", CollectionsKt.listOf("Vehicle")).selections(VehicleFields.INSTANCE.getFields()).build()});
        // pageInfo is non-null, while nodes is a nullable list of nullable Vehicle entries.
        vehiclesPageSelections = CollectionsKt.listOf(new CompiledField[]{new CompiledField.Builder("pageInfo", new CompiledNotNullType(PageInfoType.INSTANCE.getType())).selections(pageInfoSelections).build(), new CompiledField.Builder("nodes", new CompiledListType(VehicleType.Companion.getType())).selections(vehicleSelections).build()});
        // vehicles is a nullable connection paged only by after, so no page size is set by this
        // query.
        vehiclesField = CollectionsKt.listOf(new CompiledField.Builder("vehicles", VehicleConnectionType.Companion.getType()).arguments(CollectionsKt.listOf(new CompiledArgument.Builder("after", new CompiledVariable("after")).build())).selections(vehiclesPageSelections).build());
        // id and __typename are selected on every node. The vehicles field is reached only through
        // the Tenant fragment.
        tenantSelections = CollectionsKt.listOf(new CompiledSelection[]{new CompiledField.Builder("__typename", new CompiledNotNullType(StringType.Companion.getType())).build(), new CompiledField.Builder("id", new CompiledNotNullType(IdType.Companion.getType())).build(), new CompiledFragment.Builder("Tenant", CollectionsKt.listOf("Tenant")).selections(vehiclesField).build()});
        // The non-null root list holds nullable Node items matched to the ids variable.
        nodesField = CollectionsKt.listOf(new CompiledField.Builder("nodes", new CompiledNotNullType(new CompiledListType(NodeInterface.INSTANCE.getType()))).arguments(CollectionsKt.listOf(new CompiledArgument.Builder("ids", new CompiledVariable("ids")).build())).selections(tenantSelections).build());
    }

    public final List<CompiledSelection> getNodesField() {
        return nodesField;
    }
};
