/*
 * Builds the compiled selection tree for a query that looks up nodes by the ids in the tenantIds
 * variable. For nodes that are Tenants, it reads one page of their dorneLor connection, starting
 * after the after cursor. Each node selects __typename and id, and the Tenant fragment carries the
 * dorneLor field with its pageInfo and PeltaLin nodes. The static block builds the lists innermost
 * first: page info and PeltaLin fragments, then the page, the connection, the tenant selection and
 * finally the root nodes field, which the getter returns.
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
import app.graphql.schema.PeltaLinConnectionType;
import app.graphql.schema.PeltaLinType;

import app.gql.selections.PageInfoFields;
import app.gql.selections.VisitorFields;

import kotlin.collections.CollectionsKt;

import java.util.List;

public final class TenantDorneLorSelections {
    public static final TenantDorneLorSelections instance = new TenantDorneLorSelections();

    private static final List nodesField;
    private static final List tenantSelections;
    private static final List dorneLorField;
    private static final List dorneLorPageSelections;
    private static final List peltaLinFragmentSelections;
    private static final List peltaLinSelections;
    private static final List pageInfoSelections;

    public static final int version = 8;

    private TenantDorneLorSelections() {
    }

    static {
        // Page info selection for the dorneLor page: __typename plus the PageInfo fragment from
        // PageInfoFields.
        pageInfoSelections = CollectionsKt.listOf(new CompiledSelection[]{new CompiledField.Builder("__typename", new CompiledNotNullType(StringType.Companion.getType())).build(), new CompiledFragment.Builder("PageInfo", CollectionsKt.listOf("PageInfo")).selections(PageInfoFields.INSTANCE.getSelections()).build()});
        // Inner PeltaLin level carrying the fields from VisitorFields.
        peltaLinSelections = CollectionsKt.listOf(new CompiledSelection[]{new CompiledField.Builder("__typename", new CompiledNotNullType(StringType.Companion.getType())).build(), new CompiledFragment.Builder("PeltaLin", CollectionsKt.listOf("PeltaLin")).selections(VisitorFields.INSTANCE.getFields()).build()});
        // Wraps peltaLinSelections in a second PeltaLin fragment. Nodes read this outer list,
        // so VisitorFields sits two fragment levels down, and both levels carry __typename.
        peltaLinFragmentSelections = CollectionsKt.listOf(new CompiledSelection[]{new CompiledField.Builder("__typename", new CompiledNotNullType(StringType.Companion.getType())).build(), new CompiledFragment.Builder("PeltaLin", CollectionsKt.listOf("PeltaLin")).selections(peltaLinSelections).build()});
        // pageInfo is non-null while nodes is a nullable list of nullable PeltaLin items.
        dorneLorPageSelections = CollectionsKt.listOf(new CompiledField[]{new CompiledField.Builder("pageInfo", new CompiledNotNullType(PageInfoType.INSTANCE.getType())).selections(pageInfoSelections).build(), new CompiledField.Builder("nodes", new CompiledListType(PeltaLinType.Companion.getType())).selections(peltaLinFragmentSelections).build()});
        // Only after is passed, so this query sets no page size. dorneLor itself is nullable.
        dorneLorField = CollectionsKt.listOf(new CompiledField.Builder("dorneLor", PeltaLinConnectionType.Companion.getType()).arguments(CollectionsKt.listOf(new CompiledArgument.Builder("after", new CompiledVariable("after")).build())).selections(dorneLorPageSelections).build());
        // A node whose type is not Tenant still returns __typename and id, but nothing from the
        // Tenant fragment.
        tenantSelections = CollectionsKt.listOf(new CompiledSelection[]{new CompiledField.Builder("__typename", new CompiledNotNullType(StringType.Companion.getType())).build(), new CompiledField.Builder("id", new CompiledNotNullType(IdType.Companion.getType())).build(), new CompiledFragment.Builder("Tenant", CollectionsKt.listOf("Tenant")).selections(dorneLorField).build()});
        // The argument is named ids but reads the tenantIds variable. The root list is non-null,
        // and its Node items are nullable.
        nodesField = CollectionsKt.listOf(new CompiledField.Builder("nodes", new CompiledNotNullType(new CompiledListType(NodeInterface.INSTANCE.getType()))).arguments(CollectionsKt.listOf(new CompiledArgument.Builder("ids", new CompiledVariable("tenantIds")).build())).selections(tenantSelections).build());
    }

    public final List<CompiledSelection> getNodesField() {
        return nodesField;
    }
};
