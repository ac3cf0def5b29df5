/*
 * Builds the compiled selection tree for a query that fetches nodes by the ids variable and, for
 * Tenant nodes, reads one page of their ralvaTia connection of SmartLock items. The page starts
 * after the after cursor and is filtered by the excludeAccessPointLocks variable. The static block
 * builds the lists innermost first, from page info and SmartLock fields up to the root nodes field
 * that the getter returns.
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
import app.graphql.schema.SmartLockConnectionType;
import app.graphql.schema.SmartLockType;
import app.graphql.schema.StringType;

import app.gql.selections.PageInfoFields;
import app.gql.selections.SmartLockFields;

import kotlin.collections.CollectionsKt;

import java.util.List;

public final class TenantRalvaTiaSelections {
    public static final TenantRalvaTiaSelections instance = new TenantRalvaTiaSelections();

    private static final List nodesField;
    private static final List tenantSelections;
    private static final List ralvaTiaField;
    private static final List ralvaTiaPageSelections;
    private static final List smartLockSelections;
    private static final List pageInfoSelections;

    public static final int version = 8;

    private TenantRalvaTiaSelections() {
    }

    static {
        // Same __typename plus PageInfo fragment shape used by every paged connection in this
        // package.
        pageInfoSelections = CollectionsKt.listOf(new CompiledSelection[]{new CompiledField.Builder("__typename", new CompiledNotNullType(StringType.Companion.getType())).build(), new CompiledFragment.Builder("PageInfo", CollectionsKt.listOf("PageInfo")).selections(PageInfoFields.INSTANCE.getSelections()).build()});
        // A single SmartLock fragment level holds the fields from SmartLockFields, next to
        // __typename.
        smartLockSelections = CollectionsKt.listOf(new CompiledSelection[]{new CompiledField.Builder("__typename", new CompiledNotNullType(StringType.Companion.getType())).build(), new CompiledFragment.Builder("SmartLock", CollectionsKt.listOf("SmartLock")).selections(SmartLockFields.INSTANCE.getSelections()).build()});
        // pageInfo is non-null, and nodes is a nullable list whose SmartLock entries may each be
        // null.
        ralvaTiaPageSelections = CollectionsKt.listOf(new CompiledField[]{new CompiledField.Builder("pageInfo", new CompiledNotNullType(PageInfoType.INSTANCE.getType())).selections(pageInfoSelections).build(), new CompiledField.Builder("nodes", new CompiledListType(SmartLockType.Companion.getType())).selections(smartLockSelections).build()});
        // Two arguments, each bound to the variable of the same name. No first argument is passed,
        // so page size is not set here.
        ralvaTiaField = CollectionsKt.listOf(new CompiledField.Builder("ralvaTia", SmartLockConnectionType.Companion.getType()).arguments(CollectionsKt.listOf(new CompiledArgument[]{new CompiledArgument.Builder("after", new CompiledVariable("after")).build(), new CompiledArgument.Builder("excludeAccessPointLocks", new CompiledVariable("excludeAccessPointLocks")).build()})).selections(ralvaTiaPageSelections).build());
        // Every node selects __typename and id, and only Tenant nodes add ralvaTia through the
        // fragment.
        tenantSelections = CollectionsKt.listOf(new CompiledSelection[]{new CompiledField.Builder("__typename", new CompiledNotNullType(StringType.Companion.getType())).build(), new CompiledField.Builder("id", new CompiledNotNullType(IdType.Companion.getType())).build(), new CompiledFragment.Builder("Tenant", CollectionsKt.listOf("Tenant")).selections(ralvaTiaField).build()});
        // The root field is a non-null list of nullable Node items, looked up by the ids variable.
        nodesField = CollectionsKt.listOf(new CompiledField.Builder("nodes", new CompiledNotNullType(new CompiledListType(NodeInterface.INSTANCE.getType()))).arguments(CollectionsKt.listOf(new CompiledArgument.Builder("ids", new CompiledVariable("ids")).build())).selections(tenantSelections).build());
    }

    public final List<CompiledSelection> getNodesField() {
        return nodesField;
    }
};
