/*
 * Describes, as Apollo compiled selections built once at class load, a query that fetches nodes by
 * ID and, for each Tenant, one page of its messages connection. The message nodes are union-typed,
 * and fields are selected only for the TextMessage member, through two nested TextMessage
 * fragments. The static block assigns each list before the list that embeds it. getRootFields
 * returns the outermost list, which is the root nodes field.
 */
package app.graphql.operations;

import com.apollographql.apollo3.api.CompiledArgument;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledListType;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledSelection;
import com.apollographql.apollo3.api.CompiledVariable;

import app.gql.selections.NotificationFields;
import app.gql.selections.PageInfoFields;
import app.graphql.schema.IdType;
import app.graphql.schema.MessageUnionConnectionType;
import app.graphql.schema.MessageUnionType;
import app.graphql.schema.NodeInterface;
import app.graphql.schema.PageInfoType;
import app.graphql.schema.StringType;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class TenantMessages {
   public static final TenantMessages INSTANCE = new TenantMessages();
   private static final List<CompiledSelection> pageInfoSelections;
   private static final List<CompiledSelection> textMessageSelections;
   private static final List<CompiledSelection> textMessageFragmentSelections;
   private static final List<CompiledField> pageInfoAndNodesFields;
   private static final List<CompiledField> messagesField;
   private static final List<CompiledSelection> tenantSelections;
   private static final List<CompiledField> rootFields;
   public static final int version = 8;

   private TenantMessages() {
   }

   /**
    * Returns the prebuilt root list; the same object comes back on every call.
    */
   public final List<CompiledField> getRootFields() {
      return rootFields;
   }

   static {
      // Only the first __typename entry uses this alias; the rest read StringType.Companion
      // directly.
      StringType.Companion stringType = StringType.Companion;
      // Page-info fields sit under a PageInfo type condition, next to a non-null __typename.
      pageInfoSelections = CollectionsKt.listOf(
         (new CompiledSelection[]{
            (new com.apollographql.apollo3.api.CompiledField.Builder("__typename", new CompiledNotNullType(stringType.getType()))).build(),
            (new com.apollographql.apollo3.api.CompiledFragment.Builder("PageInfo", CollectionsKt.listOf("PageInfo"))).selections(PageInfoFields.INSTANCE.getSelections()).build()
         })
      );
      // Inner TextMessage selection: __typename plus the shared notification field list.
      textMessageSelections = CollectionsKt.listOf(
         (new CompiledSelection[]{
            (new com.apollographql.apollo3.api.CompiledField.Builder("__typename", new CompiledNotNullType(StringType.Companion.getType())))
               .build(),
            (new com.apollographql.apollo3.api.CompiledFragment.Builder("TextMessage", CollectionsKt.listOf("TextMessage")))
               .selections(NotificationFields.INSTANCE.getFields())
               .build()
         })
      );
      // Wraps the inner list in a second TextMessage fragment, so a TextMessage node matches both
      // layers. Any other union member returns only __typename, because neither fragment applies
      // to it.
      textMessageFragmentSelections = CollectionsKt.listOf(
         (new CompiledSelection[]{
            (new com.apollographql.apollo3.api.CompiledField.Builder("__typename", new CompiledNotNullType(StringType.Companion.getType())))
               .build(),
            (new com.apollographql.apollo3.api.CompiledFragment.Builder("TextMessage", CollectionsKt.listOf("TextMessage")))
               .selections(textMessageSelections)
               .build()
         })
      );
      // The nodes list is typed MessageUnionType and is nullable at both the list and element
      // level; only pageInfo is non-null.
      pageInfoAndNodesFields = CollectionsKt.listOf(
         (new CompiledField[]{
            (new com.apollographql.apollo3.api.CompiledField.Builder("pageInfo", new CompiledNotNullType(PageInfoType.INSTANCE.getType())))
               .selections(pageInfoSelections)
               .build(),
            (new com.apollographql.apollo3.api.CompiledField.Builder("nodes", new CompiledListType(MessageUnionType.Companion.getType())))
               .selections(textMessageFragmentSelections)
               .build()
         })
      );
      // messages takes the argument after from the operation variable after. The field itself may
      // be null.
      messagesField = CollectionsKt.listOf(
         (
               (
                     new com.apollographql.apollo3.api.CompiledField.Builder(
                        "messages", MessageUnionConnectionType.Companion.getType()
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
      // The Tenant fragment adds messages. __typename and id are read for every node, whatever its
      // type.
      tenantSelections = CollectionsKt.listOf(
         (new CompiledSelection[]{
            (new com.apollographql.apollo3.api.CompiledField.Builder("__typename", new CompiledNotNullType(StringType.Companion.getType())))
               .build(),
            (new com.apollographql.apollo3.api.CompiledField.Builder("id", new CompiledNotNullType(IdType.Companion.getType()))).build(),
            (new com.apollographql.apollo3.api.CompiledFragment.Builder("Tenant", CollectionsKt.listOf("Tenant"))).selections(messagesField).build()
         })
      );
      // The root nodes field reads its ids from the variable tenantIds. Because the list is typed
      // by the Node interface, non-Tenant entries may appear, and they carry only __typename and
      // id.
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
