/*
 * Builds once, at class load, the Apollo compiled selection tree for a non-null currentUser field
 * of type User, whose body is __typename plus an inline User fragment reusing the
 * MobileCredentialField selections; getSelections returns that same tree from the single INSTANCE.
 */
package app.graphql.operations;

import app.gql.selections.MobileCredentialField;
import app.graphql.schema.StringType;
import app.graphql.schema.UserType;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledFragment;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledSelection;
import kotlin.collections.CollectionsKt;

import java.util.List;

public final class CurrentUserProfileSelections {
  public static final CurrentUserProfileSelections INSTANCE;

  private static final List<CompiledSelection> userProfileFragmentSelections;

  private static final List<CompiledSelection> currentUserSelections;

  public static final int version = 8;

  private CurrentUserProfileSelections() {
  }

  static {
    CurrentUserProfileSelections instance = new CurrentUserProfileSelections();
    INSTANCE = instance;
    // This list must be assigned before the next line reads it through instance, because a static
    // read before assignment yields null. __typename lets the reader test the concrete type before
    // it applies the fragment.
    userProfileFragmentSelections = CollectionsKt.listOf(new CompiledSelection[]{(new CompiledField.Builder("__typename", new CompiledNotNullType(StringType.Companion.getType()))).build(), (new CompiledFragment.Builder("User", CollectionsKt.listOf("User"))).selections(MobileCredentialField.INSTANCE.getSelections()).build()});
    currentUserSelections = CollectionsKt.listOf((new CompiledField.Builder("currentUser", new CompiledNotNullType(UserType.Companion.getType()))).selections(instance.userProfileFragmentSelections).build());
  }

  public List<CompiledSelection> getSelections() {
    return currentUserSelections;
  }

}
