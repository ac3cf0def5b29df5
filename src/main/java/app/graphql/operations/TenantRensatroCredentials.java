/*
 * Builds, once at class load, an Apollo compiled-selection tree for a query about a single tenant.
 * It reads the tenant's resident-profile fields and, through its building, a
 * rensatroReaderBleCredential for one user device. The query uses two variables: tenantId, which
 * appears twice, and userDeviceId. Lists are assigned innermost first (credential scalars,
 * credential field, building field, tenant selections, root field), because each is passed into
 * the builder of the next. getRootFields returns the root list.
 */
package app.graphql.operations;

import com.apollographql.apollo3.api.CompiledArgument;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledListType;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledSelection;
import com.apollographql.apollo3.api.CompiledVariable;

import app.gql.selections.ResidentProfileFields;
import app.graphql.schema.BuildingType;
import app.graphql.schema.IdType;
import app.graphql.schema.NodeInterface;
import app.graphql.schema.StringType;
import app.graphql.schema.RensatroReaderBleCredentialType;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class TenantRensatroCredentials {
   public static final TenantRensatroCredentials INSTANCE = new TenantRensatroCredentials();
   private static final List<CompiledField> credentialFields;
   private static final List<CompiledField> credentialField;
   private static final List<CompiledField> buildingField;
   private static final List<CompiledSelection> tenantSelections;
   private static final List<CompiledField> rootFields;
   public static final int version = 8;

   private TenantRensatroCredentials() {
   }

   /**
    * Returns the one root list built in the static block.
    */
   public final List<CompiledField> getRootFields() {
      return rootFields;
   }

   static {
      // This alias is used only for encryptedCredentialBlob; kmd reads StringType.Companion
      // directly to get the same type.
      StringType.Companion stringType = StringType.Companion;
      // Both credential fields are nullable strings. No __typename is selected here, because the
      // credential is reached through plain fields rather than through a fragment.
      credentialFields = CollectionsKt.listOf(
         (new CompiledField[]{
            new com.apollographql.apollo3.api.CompiledField.Builder(
                  "encryptedCredentialBlob", stringType.getType()
               )
               .build(),
            new com.apollographql.apollo3.api.CompiledField.Builder("kmd", StringType.Companion.getType()).build()
         })
      );
      // The credential field takes two arguments, tenantId and userDeviceId, each bound to the
      // operation variable of the same name. The field is nullable, so a building may return no
      // credential.
      credentialField = CollectionsKt.listOf(
         (
               (
                     (
                           (
                                 (
                                       new com.apollographql.apollo3.api.CompiledField.Builder(
                                          "rensatroReaderBleCredential",
                                          RensatroReaderBleCredentialType.Companion.getType()
                                       )
                                    )
                                    .arguments(
                                       CollectionsKt.listOf(
                                          (new CompiledArgument[]{
                                             (
                                                   new com.apollographql.apollo3.api.CompiledArgument.Builder(
                                                         "tenantId",
                                                         new CompiledVariable("tenantId")
                                                      )
                                                      .build()
                                                ),
                                             (
                                                   new com.apollographql.apollo3.api.CompiledArgument.Builder(
                                                         "userDeviceId",
                                                         new CompiledVariable("userDeviceId")
                                                      )
                                                      .build()
                                                )
                                          })
                                       )
                                    )
                              )
                              .selections(credentialFields)
                        )
                        .build()
                  )
            )
      );
      // building is a nullable field holding only the credential; if it is null, no credential can
      // be read.
      buildingField = CollectionsKt.listOf(
         (
               new com.apollographql.apollo3.api.CompiledField.Builder(
                     "building", BuildingType.Companion.getType()
                  )
                  .selections(credentialField)
            )
            .build()
      );
      // Two separate Tenant fragments are listed: one carries the shared resident-profile fields
      // and the other the building branch. Both apply when __typename is Tenant, so the response
      // merges their fields next to __typename and id.
      tenantSelections = CollectionsKt.listOf(
         (new CompiledSelection[]{
            (new com.apollographql.apollo3.api.CompiledField.Builder("__typename", new CompiledNotNullType(StringType.Companion.getType())))
               .build(),
            (new com.apollographql.apollo3.api.CompiledField.Builder("id", new CompiledNotNullType(IdType.Companion.getType()))).build(),
            (new com.apollographql.apollo3.api.CompiledFragment.Builder("Tenant", CollectionsKt.listOf("Tenant")))
               .selections(ResidentProfileFields.INSTANCE.getFields())
               .build(),
            (new com.apollographql.apollo3.api.CompiledFragment.Builder("Tenant", CollectionsKt.listOf("Tenant")))
               .selections(buildingField)
               .build()
         })
      );
      // The ids argument is a one-element list built around the variable tenantId, so this query
      // looks up exactly one node. The same variable is also passed as tenantId to the credential
      // field, which keeps the node and the credential tied to one tenant.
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
                                    "ids", CollectionsKt.listOf(new CompiledVariable("tenantId"))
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
