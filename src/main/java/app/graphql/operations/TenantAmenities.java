/*
 * Builds, once at class load, an Apollo compiled-selection tree for a query that fetches nodes by
 * a list of IDs and, for each node that is a Tenant, reads one page of its amenities connection.
 * The static block assembles the tree from the leaves upward: the per-type amenity selections, the
 * union-typed nodes list beside pageInfo, the amenities field with its after argument, the
 * per-node selection, and finally the root nodes field. getRootFields returns the finished root
 * list, and every caller gets the same one.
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
import app.gql.selections.PropertyBriefFields;
import app.gql.selections.PropertySummaryFields;
import app.graphql.schema.AmenityUnionConnectionType;
import app.graphql.schema.AmenityUnionType;
import app.graphql.schema.IdType;
import app.graphql.schema.NodeInterface;
import app.graphql.schema.PageInfoType;
import app.graphql.schema.StringType;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class TenantAmenities {
   public static final TenantAmenities INSTANCE = new TenantAmenities();
   private static final List<CompiledSelection> pageInfoSelections;
   /**
    * Fields read when an amenity is an AmenityKeyLocker, taken from the shared property-summary
    * list.
    */
   private static final List<CompiledSelection> amenityKeyLockerSelections;
   /**
    * Fields read when an amenity is an AmenitySpace; this type uses the property-brief list, not
    * the summary list used for key lockers.
    */
   private static final List<CompiledSelection> amenitySpaceSelections;
   private static final List<CompiledSelection> amenityNodeSelections;
   private static final List<CompiledField> pageInfoAndNodesFields;
   private static final List<CompiledField> amenitiesField;
   private static final List<CompiledSelection> tenantSelections;
   private static final List<CompiledField> rootFields;
   public static final int version = 8;

   private TenantAmenities() {
   }

   /**
    * Returns the same list on every call. Code outside this class can reach INSTANCE only after
    * class initialization ends, so rootFields is already set by then.
    */
   public final List<CompiledField> getRootFields() {
      return rootFields;
   }

   static {
      StringType.Companion stringType = StringType.Companion;
      // Every object-level selection starts with a non-null __typename, so the concrete type of
      // each returned object is known and the type-conditioned fragment beside it can be matched.
      pageInfoSelections = CollectionsKt.listOf(
         (new CompiledSelection[]{
            (new com.apollographql.apollo3.api.CompiledField.Builder("__typename", new CompiledNotNullType(stringType.getType()))).build(),
            (new com.apollographql.apollo3.api.CompiledFragment.Builder("PageInfo", CollectionsKt.listOf("PageInfo"))).selections(PageInfoFields.INSTANCE.getSelections()).build()
         })
      );
      // These blank static finals must be assigned in dependency order. Later lists read earlier
      // ones by simple name, and Java rejects reading a blank final before it is assigned, so
      // moving a list above one it uses would not compile.
      amenityKeyLockerSelections = CollectionsKt.listOf(
         (new CompiledSelection[]{
            (new com.apollographql.apollo3.api.CompiledField.Builder("__typename", new CompiledNotNullType(StringType.Companion.getType())))
               .build(),
            (new com.apollographql.apollo3.api.CompiledFragment.Builder("AmenityKeyLocker", CollectionsKt.listOf("AmenityKeyLocker")))
               .selections(PropertySummaryFields.INSTANCE.getFields())
               .build()
         })
      );
      amenitySpaceSelections = CollectionsKt.listOf(
         (new CompiledSelection[]{
            (new com.apollographql.apollo3.api.CompiledField.Builder("__typename", new CompiledNotNullType(StringType.Companion.getType())))
               .build(),
            (new com.apollographql.apollo3.api.CompiledFragment.Builder("AmenitySpace", CollectionsKt.listOf("AmenitySpace")))
               .selections(PropertyBriefFields.INSTANCE.getFields())
               .build()
         })
      );
      // For each union element, __typename picks the fragment: AmenityKeyLocker nodes get the
      // summary fields, AmenitySpace nodes get the brief fields, and any other member gets only
      // __typename. Each fragment wraps a list that repeats __typename and its own same-type
      // fragment.
      amenityNodeSelections = CollectionsKt.listOf(
         (new CompiledSelection[]{
            (new com.apollographql.apollo3.api.CompiledField.Builder("__typename", new CompiledNotNullType(StringType.Companion.getType())))
               .build(),
            (new com.apollographql.apollo3.api.CompiledFragment.Builder("AmenityKeyLocker", CollectionsKt.listOf("AmenityKeyLocker")))
               .selections(amenityKeyLockerSelections)
               .build(),
            (new com.apollographql.apollo3.api.CompiledFragment.Builder("AmenitySpace", CollectionsKt.listOf("AmenitySpace")))
               .selections(amenitySpaceSelections)
               .build()
         })
      );
      // pageInfo is non-null, while nodes is a nullable list of nullable elements, because neither
      // level is wrapped in CompiledNotNullType.
      pageInfoAndNodesFields = CollectionsKt.listOf(
         (new CompiledField[]{
            (new com.apollographql.apollo3.api.CompiledField.Builder("pageInfo", new CompiledNotNullType(PageInfoType.INSTANCE.getType())))
               .selections(pageInfoSelections)
               .build(),
            (new com.apollographql.apollo3.api.CompiledField.Builder("nodes", new CompiledListType(AmenityUnionType.Companion.getType())))
               .selections(amenityNodeSelections)
               .build()
         })
      );
      // The connection field is nullable and takes one argument, after, bound to the operation
      // variable of the same name.
      amenitiesField = CollectionsKt.listOf(
         (
               (
                     new com.apollographql.apollo3.api.CompiledField.Builder(
                        "amenities", AmenityUnionConnectionType.Companion.getType()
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
      // A node that is not a Tenant returns only __typename and id, because amenities sits under
      // the Tenant fragment.
      tenantSelections = CollectionsKt.listOf(
         (new CompiledSelection[]{
            (new com.apollographql.apollo3.api.CompiledField.Builder("__typename", new CompiledNotNullType(StringType.Companion.getType())))
               .build(),
            (new com.apollographql.apollo3.api.CompiledField.Builder("id", new CompiledNotNullType(IdType.Companion.getType()))).build(),
            (new com.apollographql.apollo3.api.CompiledFragment.Builder("Tenant", CollectionsKt.listOf("Tenant"))).selections(amenitiesField).build()
         })
      );
      // The ids argument reads the variable tenantIds, so the caller's variables must use that
      // name. The result is a non-null list whose elements may be null.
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
