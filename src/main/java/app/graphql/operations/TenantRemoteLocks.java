/*
 * Builds an Apollo compiled-selection tree, once at class load, for a query that fetches nodes by
 * ID and, for Tenant nodes, one page of their remoteLocks connection. The static block assigns
 * lists from the innermost outward: page-info and remote-lock selections, then the pageInfo and
 * nodes fields, the remoteLocks field, the per-node selection, and the root field. getRootFields
 * returns the root list. Unlike the queries that use tenantIds, this one reads its ID list from a
 * variable named ids.
 */
package app.graphql.operations;

import com.apollographql.apollo3.api.CompiledArgument;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledListType;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledSelection;
import com.apollographql.apollo3.api.CompiledVariable;

import app.gql.selections.PageInfoFields;
import app.gql.selections.RemoteLockFields;
import app.graphql.schema.IdType;
import app.graphql.schema.NodeInterface;
import app.graphql.schema.PageInfoType;
import app.graphql.schema.RemoteLockConnectionType;
import app.graphql.schema.RemoteLockType;
import app.graphql.schema.StringType;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class TenantRemoteLocks {
   public static final TenantRemoteLocks INSTANCE = new TenantRemoteLocks();
   private static final List<CompiledSelection> pageInfoSelections;
   private static final List<CompiledSelection> remoteLockSelections;
   private static final List<CompiledField> pageInfoAndNodesFields;
   private static final List<CompiledField> remoteLocksField;
   private static final List<CompiledSelection> tenantSelections;
   private static final List<CompiledField> rootFields;
   public static final int version = 8;

   private TenantRemoteLocks() {
   }

   /**
    * Returns the same root list on every call, built in the static block.
    */
   public final List<CompiledField> getRootFields() {
      return rootFields;
   }

   static {
      // This alias feeds only the first __typename entry.
      StringType.Companion stringType = StringType.Companion;
      // The PageInfo fragment is matched using the non-null __typename selected beside it.
      pageInfoSelections = CollectionsKt.listOf(
         (new CompiledSelection[]{
            (new com.apollographql.apollo3.api.CompiledField.Builder("__typename", new CompiledNotNullType(stringType.getType()))).build(),
            (new com.apollographql.apollo3.api.CompiledFragment.Builder("PageInfo", CollectionsKt.listOf("PageInfo"))).selections(PageInfoFields.INSTANCE.getSelections()).build()
         })
      );
      // Remote-lock nodes read the shared RemoteLockFields selections under a RemoteLock type
      // condition. An element of another type returns only __typename.
      remoteLockSelections = CollectionsKt.listOf(
         (new CompiledSelection[]{
            (new com.apollographql.apollo3.api.CompiledField.Builder("__typename", new CompiledNotNullType(StringType.Companion.getType())))
               .build(),
            (new com.apollographql.apollo3.api.CompiledFragment.Builder("RemoteLock", CollectionsKt.listOf("RemoteLock")))
               .selections(RemoteLockFields.INSTANCE.getSelections())
               .build()
         })
      );
      // pageInfo is non-null. The nodes list and its elements are nullable, since neither is
      // wrapped in CompiledNotNullType.
      pageInfoAndNodesFields = CollectionsKt.listOf(
         (new CompiledField[]{
            (new com.apollographql.apollo3.api.CompiledField.Builder("pageInfo", new CompiledNotNullType(PageInfoType.INSTANCE.getType())))
               .selections(pageInfoSelections)
               .build(),
            (new com.apollographql.apollo3.api.CompiledField.Builder("nodes", new CompiledListType(RemoteLockType.Companion.getType())))
               .selections(remoteLockSelections)
               .build()
         })
      );
      // remoteLocks is nullable and takes after from the operation variable of the same name.
      remoteLocksField = CollectionsKt.listOf(
         (
               (
                     new com.apollographql.apollo3.api.CompiledField.Builder(
                        "remoteLocks", RemoteLockConnectionType.Companion.getType()
                     )
                  )
                  .arguments(
                     CollectionsKt.listOf(
                        new CompiledArgument.Builder(
                              "after", new CompiledVariable("after")
                           )
                           .build()
                     )
                  )
            )
            .selections(pageInfoAndNodesFields)
            .build()
      );
      // Java's definite-assignment rule requires remoteLocksField to be assigned above this list,
      // because the Tenant fragment reads it.
      tenantSelections = CollectionsKt.listOf(
         (new CompiledSelection[]{
            (new com.apollographql.apollo3.api.CompiledField.Builder("__typename", new CompiledNotNullType(StringType.Companion.getType())))
               .build(),
            (new com.apollographql.apollo3.api.CompiledField.Builder("id", new CompiledNotNullType(IdType.Companion.getType()))).build(),
            (new com.apollographql.apollo3.api.CompiledFragment.Builder("Tenant", CollectionsKt.listOf("Tenant"))).selections(remoteLocksField).build()
         })
      );
      // The ids argument is bound to the variable ids, not tenantIds, so the variables passed with
      // this query must use the name ids. A non-Tenant node yields only __typename and id.
      rootFields = CollectionsKt.listOf(
         (
               (
                     (
                           new com.apollographql.apollo3.api.CompiledField.Builder(
                              "nodes",
                              new CompiledNotNullType(
                                 new CompiledListType(NodeInterface.INSTANCE.getType())
                              )
                           )
                        )
                        .arguments(
                           CollectionsKt.listOf(
                              new CompiledArgument.Builder("ids", new CompiledVariable("ids")).build()
                           )
                        )
                  )
                  .selections(tenantSelections)
            )
            .build()
      );
   }
}
