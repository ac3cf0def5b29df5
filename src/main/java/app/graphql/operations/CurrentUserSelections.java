/*
 * Holds the Apollo compiled selections for the non-null currentUser field, built once at class
 * load: __typename plus an inline User fragment whose fields come from
 * UserProfileFields.getFields, exposed through the single INSTANCE.
 */
package app.graphql.operations;

import app.gql.selections.UserProfileFields;
import app.graphql.schema.StringType;
import app.graphql.schema.UserType;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledFragment;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledSelection;
import kotlin.collections.CollectionsKt;

import java.util.List;

public final class CurrentUserSelections {
  public static final CurrentUserSelections INSTANCE;

  private static final List<CompiledSelection> userFragmentSelections;

  private static final List<CompiledSelection> currentUserSelections;

  public static final int version = 8;

  private CurrentUserSelections() {
  }

  static {
    CurrentUserSelections instance = new CurrentUserSelections();
    INSTANCE = instance;
    // This list is built first because the next line nests it under currentUser. The qualified
    // read through instance would still compile if the two lines were swapped, but it would then
    // pass null.
    userFragmentSelections = CollectionsKt.listOf(new CompiledSelection[]{(new CompiledField.Builder("__typename", new CompiledNotNullType(StringType.Companion.getType()))).build(), (new CompiledFragment.Builder("User", CollectionsKt.listOf("User"))).selections(UserProfileFields.INSTANCE.getFields()).build()});
    currentUserSelections = CollectionsKt.listOf((new CompiledField.Builder("currentUser", new CompiledNotNullType(UserType.Companion.getType()))).selections(instance.userFragmentSelections).build());
  }

  /**
   * Returns the same prebuilt list on every call; nothing is rebuilt per request.
   */
  public List<CompiledSelection> getSelections() {
    return currentUserSelections;
  }

}
