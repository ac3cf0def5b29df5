/*
 * Defines, as a static tree of Apollo compiled selections, a query that fetches nodes by a list of
 * IDs and, for Tenant nodes, one page of their doorReleases connection, with pageInfo and
 * door-release nodes. The static block builds the lists bottom-up, so each one exists before it is
 * passed to the builder of its parent. It ends with the single root field that getRootFields
 * returns. No instance state exists beyond the INSTANCE singleton.
 */
package app.graphql.operations;

import com.apollographql.apollo3.api.CompiledArgument;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledListType;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledSelection;
import com.apollographql.apollo3.api.CompiledVariable;

import app.gql.selections.DoorReleaseFields;
import app.gql.selections.PageInfoFields;
import app.graphql.schema.DoorReleaseConnectionType;
import app.graphql.schema.DoorReleaseNodeType;
import app.graphql.schema.IdType;
import app.graphql.schema.NodeInterface;
import app.graphql.schema.PageInfoType;
import app.graphql.schema.StringType;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class TenantDoorReleases {
   public static final TenantDoorReleases INSTANCE = new TenantDoorReleases();
   private static final List<CompiledSelection> pageInfoSelections;
   private static final List<CompiledSelection> doorReleaseSelections;
   private static final List<CompiledField> pageInfoAndNodesFields;
   private static final List<CompiledField> doorReleasesField;
   private static final List<CompiledSelection> tenantSelections;
   private static final List<CompiledField> rootFields;
   public static final int version = 8;

   private TenantDoorReleases() {
   }

   /**
    * Hands out the prebuilt root list; repeated calls return the same object.
    */
   public final List<CompiledField> getRootFields() {
      return rootFields;
   }

   static {
      // This local is read only by the first __typename entry below.
      StringType.Companion stringType = StringType.Companion;
      // The __typename entry lets the PageInfo fragment be matched against the concrete type of
      // the returned object.
      pageInfoSelections = CollectionsKt.listOf(
         (new CompiledSelection[]{
            (new com.apollographql.apollo3.api.CompiledField.Builder("__typename", new CompiledNotNullType(stringType.getType()))).build(),
            (new com.apollographql.apollo3.api.CompiledFragment.Builder("PageInfo", CollectionsKt.listOf("PageInfo"))).selections(PageInfoFields.INSTANCE.getSelections()).build()
         })
      );
      // The fragment condition here is DoorRelease, while the nodes list is typed
      // DoorReleaseNodeType. An element whose __typename is not DoorRelease returns only
      // __typename.
      doorReleaseSelections = CollectionsKt.listOf(
         (new CompiledSelection[]{
            (new com.apollographql.apollo3.api.CompiledField.Builder("__typename", new CompiledNotNullType(StringType.Companion.getType())))
               .build(),
            (new com.apollographql.apollo3.api.CompiledFragment.Builder("DoorRelease", CollectionsKt.listOf("DoorRelease")))
               .selections(DoorReleaseFields.INSTANCE.getFields())
               .build()
         })
      );
      // pageInfo is declared non-null. nodes may be null, and so may each of its elements, since
      // neither level is wrapped in CompiledNotNullType.
      pageInfoAndNodesFields = CollectionsKt.listOf(
         (new CompiledField[]{
            (new com.apollographql.apollo3.api.CompiledField.Builder("pageInfo", new CompiledNotNullType(PageInfoType.INSTANCE.getType())))
               .selections(pageInfoSelections)
               .build(),
            (new com.apollographql.apollo3.api.CompiledField.Builder("nodes", new CompiledListType(DoorReleaseNodeType.Companion.getType())))
               .selections(doorReleaseSelections)
               .build()
         })
      );
      // doorReleases takes one argument, after, from the operation variable after. The field
      // itself is nullable.
      doorReleasesField = CollectionsKt.listOf(
         (
               (
                     new com.apollographql.apollo3.api.CompiledField.Builder(
                        "doorReleases", DoorReleaseConnectionType.Companion.getType()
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
      // Tenant nodes add doorReleases to __typename and id. Because this list reads
      // doorReleasesField, Java's definite-assignment rule forces that field to be assigned above
      // this line.
      tenantSelections = CollectionsKt.listOf(
         (new CompiledSelection[]{
            (new com.apollographql.apollo3.api.CompiledField.Builder("__typename", new CompiledNotNullType(StringType.Companion.getType())))
               .build(),
            (new com.apollographql.apollo3.api.CompiledField.Builder("id", new CompiledNotNullType(IdType.Companion.getType()))).build(),
            (new com.apollographql.apollo3.api.CompiledFragment.Builder("Tenant", CollectionsKt.listOf("Tenant"))).selections(doorReleasesField).build()
         })
      );
      // The ids argument is fed by the variable tenantIds, so callers must supply their ID list
      // under that name. The non-null outer list may still hold null elements.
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
