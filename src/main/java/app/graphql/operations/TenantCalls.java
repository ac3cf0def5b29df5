/*
 * Builds, at class load, an Apollo compiled-selection tree for a query that looks up nodes by ID
 * and, for each Tenant among them, reads one page of its calls connection. Lists are assigned
 * innermost first, and each one feeds the selections of the next: the pageInfo and call
 * selections, the connection's pageInfo and nodes fields, the calls field, the per-node selection,
 * and then the root nodes field. getRootFields returns that root list.
 */
package app.graphql.operations;

import com.apollographql.apollo3.api.CompiledArgument;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledListType;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledSelection;
import com.apollographql.apollo3.api.CompiledVariable;

import app.gql.selections.CallHistoryFields;
import app.gql.selections.PageInfoFields;
import app.graphql.schema.CallConnectionType;
import app.graphql.schema.CallType;
import app.graphql.schema.IdType;
import app.graphql.schema.NodeInterface;
import app.graphql.schema.PageInfoType;
import app.graphql.schema.StringType;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Holds no per-instance state: INSTANCE is the only object, and all the data is static.
 */
public final class TenantCalls {
   public static final TenantCalls INSTANCE = new TenantCalls();
   private static final List<CompiledSelection> pageInfoSelections;
   private static final List<CompiledSelection> callSelections;
   private static final List<CompiledField> pageInfoAndNodesFields;
   private static final List<CompiledField> callsField;
   private static final List<CompiledSelection> tenantSelections;
   private static final List<CompiledField> rootFields;
   public static final int version = 8;

   private TenantCalls() {
   }

   /**
    * Hands out the one list built in the static block; nothing is rebuilt on each call.
    */
   public final List<CompiledField> getRootFields() {
      return rootFields;
   }

   static {
      // This alias is used only by the first __typename entry; the later entries call
      // StringType.Companion directly.
      StringType.Companion stringType = StringType.Companion;
      // Inside pageInfo, the page-info fields apply under a PageInfo type condition, next to
      // __typename.
      pageInfoSelections = CollectionsKt.listOf(
         (new CompiledSelection[]{
            (new com.apollographql.apollo3.api.CompiledField.Builder("__typename", new CompiledNotNullType(stringType.getType()))).build(),
            (new com.apollographql.apollo3.api.CompiledFragment.Builder("PageInfo", CollectionsKt.listOf("PageInfo"))).selections(PageInfoFields.INSTANCE.getSelections()).build()
         })
      );
      // Each call node reads __typename plus the shared call-history fields under a Call type
      // condition; an element of another type would return only __typename.
      callSelections = CollectionsKt.listOf(
         (new CompiledSelection[]{
            (new com.apollographql.apollo3.api.CompiledField.Builder("__typename", new CompiledNotNullType(StringType.Companion.getType())))
               .build(),
            (new com.apollographql.apollo3.api.CompiledFragment.Builder("Call", CollectionsKt.listOf("Call")))
               .selections(CallHistoryFields.INSTANCE.getFields())
               .build()
         })
      );
      // Only pageInfo is non-null here. nodes is a list type with nullable elements and may itself
      // be null.
      pageInfoAndNodesFields = CollectionsKt.listOf(
         (new CompiledField[]{
            (new com.apollographql.apollo3.api.CompiledField.Builder("pageInfo", new CompiledNotNullType(PageInfoType.INSTANCE.getType())))
               .selections(pageInfoSelections)
               .build(),
            (new com.apollographql.apollo3.api.CompiledField.Builder("nodes", new CompiledListType(CallType.Companion.getType())))
               .selections(callSelections)
               .build()
         })
      );
      // The after argument is bound to the operation variable after. The calls field is itself
      // nullable, so a tenant may yield no connection at all.
      callsField = CollectionsKt.listOf(
         (
               (
                     new com.apollographql.apollo3.api.CompiledField.Builder(
                        "calls", CallConnectionType.Companion.getType()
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
      // This list reads callsField by simple name, so Java's definite-assignment rule requires
      // callsField to be assigned above it, and rootFields to be assigned below it.
      tenantSelections = CollectionsKt.listOf(
         (new CompiledSelection[]{
            (new com.apollographql.apollo3.api.CompiledField.Builder("__typename", new CompiledNotNullType(StringType.Companion.getType())))
               .build(),
            (new com.apollographql.apollo3.api.CompiledField.Builder("id", new CompiledNotNullType(IdType.Companion.getType()))).build(),
            (new com.apollographql.apollo3.api.CompiledFragment.Builder("Tenant", CollectionsKt.listOf("Tenant"))).selections(callsField).build()
         })
      );
      // Root field: a non-null list of Node, queried with ids taken from the variable tenantIds. A
      // node that is not a Tenant comes back with only __typename and id.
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
                              new CompiledArgument.Builder(
                                    "ids", new CompiledVariable("tenantIds")
                                 )
                                 .build()
                           )
                        )
                  )
                  .selections(tenantSelections)
            )
            .build()
      );
   }
}
