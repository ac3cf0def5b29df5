/*
 * Builds the compiled selection tree for a root tenants connection query. It fetches one page
 * after the after cursor, with pageInfo and Tenant nodes whose fields come from
 * ResidentProfileFields. Unlike the tenant-scoped queries here, it starts at tenants directly
 * rather than going through nodes by id. The static block builds the page info and tenant
 * selections first, then the page and the root field returned by the getter.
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

import app.graphql.schema.PageInfoType;
import app.graphql.schema.StringType;
import app.graphql.schema.TenantConnectionType;
import app.graphql.schema.TenantType;

import app.gql.selections.PageInfoFields;
import app.gql.selections.ResidentProfileFields;

import kotlin.collections.CollectionsKt;

import java.util.List;

public final class TenantsSelections {
    public static final TenantsSelections instance = new TenantsSelections();

    private static final List tenantsField;
    private static final List tenantsPageSelections;
    private static final List tenantSelections;
    private static final List pageInfoSelections;

    public static final int version = 8;

    private TenantsSelections() {
    }

    static {
        pageInfoSelections = CollectionsKt.listOf(new CompiledSelection[]{new CompiledField.Builder("__typename", new CompiledNotNullType(StringType.Companion.getType())).build(), new CompiledFragment.Builder("PageInfo", CollectionsKt.listOf("PageInfo")).selections(PageInfoFields.INSTANCE.getSelections()).build()});
        // Tenant fragment carrying ResidentProfileFields, beside __typename.
        tenantSelections = CollectionsKt.listOf(new CompiledSelection[]{new CompiledField.Builder("__typename", new CompiledNotNullType(StringType.Companion.getType())).build(), new CompiledFragment.Builder("Tenant", CollectionsKt.listOf("Tenant")).selections(ResidentProfileFields.INSTANCE.getFields()).build()});
        // pageInfo is non-null, and nodes is a nullable list of nullable Tenant entries.
        tenantsPageSelections = CollectionsKt.listOf(new CompiledField[]{new CompiledField.Builder("pageInfo", new CompiledNotNullType(PageInfoType.INSTANCE.getType())).selections(pageInfoSelections).build(), new CompiledField.Builder("nodes", new CompiledListType(TenantType.Companion.getType())).selections(tenantSelections).build()});
        // tenants is nullable and takes only the after cursor, so no page size is set by this
        // query.
        tenantsField = CollectionsKt.listOf(new CompiledField.Builder("tenants", TenantConnectionType.Companion.getType()).arguments(CollectionsKt.listOf(new CompiledArgument.Builder("after", new CompiledVariable("after")).build())).selections(tenantsPageSelections).build());
    }

    public final List<CompiledSelection> getTenantsField() {
        return tenantsField;
    }
};
