/*
 * Defines, as Apollo compiled selections built at class load, a query that fetches nodes by ID and
 * reads three vehicle-related settings from each Tenant. Unlike the paged queries, it has no
 * connection, pagination variable or nested objects: only scalar fields under a Tenant fragment.
 * getRootFields returns the single root nodes field.
 */
package app.graphql.operations;

import com.apollographql.apollo3.api.CompiledArgument;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledListType;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledSelection;
import com.apollographql.apollo3.api.CompiledVariable;

import app.graphql.schema.BooleanType;
import app.graphql.schema.IdType;
import app.graphql.schema.IntType;
import app.graphql.schema.NodeInterface;
import app.graphql.schema.StringType;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class TenantVehicleSettings {
   public static final TenantVehicleSettings INSTANCE = new TenantVehicleSettings();
   private static final List<CompiledField> vehicleSettingsFields;
   private static final List<CompiledSelection> tenantSelections;
   private static final List<CompiledField> rootFields;
   public static final int version = 8;

   private TenantVehicleSettings() {
   }

   /**
    * Returns the same prebuilt root list on every call.
    */
   public final List<CompiledField> getRootFields() {
      return rootFields;
   }

   static {
      // vehicleAccessToolLimit is a nullable Int, so a missing limit comes back as null. The two
      // enabled flags are non-null Booleans.
      vehicleSettingsFields = CollectionsKt.listOf(
         (new CompiledField[]{
            new com.apollographql.apollo3.api.CompiledField.Builder("vehicleAccessToolLimit", IntType.Companion.getType()).build(),
            new com.apollographql.apollo3.api.CompiledField.Builder(
                  "vehicleAccessToolsEnabled", new CompiledNotNullType(BooleanType.Companion.getType())
               )
               .build(),
            new com.apollographql.apollo3.api.CompiledField.Builder(
                  "vehicleVisitorPassesEnabled",
                  new CompiledNotNullType(BooleanType.Companion.getType())
               )
               .build()
         })
      );
      // Scalars need no __typename of their own. The one here is on the node, where it decides
      // whether the Tenant fragment applies; a node of another type returns only __typename and
      // id.
      tenantSelections = CollectionsKt.listOf(
         (new CompiledSelection[]{
            (new com.apollographql.apollo3.api.CompiledField.Builder("__typename", new CompiledNotNullType(StringType.Companion.getType())))
               .build(),
            (new com.apollographql.apollo3.api.CompiledField.Builder("id", new CompiledNotNullType(IdType.Companion.getType()))).build(),
            (new com.apollographql.apollo3.api.CompiledFragment.Builder("Tenant", CollectionsKt.listOf("Tenant")))
               .selections(vehicleSettingsFields)
               .build()
         })
      );
      // The ids argument is bound to the variable ids, so callers must pass their ID list under
      // that name rather than tenantIds. The non-null result list may hold null entries.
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
