/*
 * Builds once the Apollo compiled selections for a roles connection field filtered by the
 * buildingId and names variables. For each node it returns a required id, a nullable resourceId
 * and a nullable role name enum. The node, nodes and roles lists are assigned innermost first, so
 * every outer list nests a filled inner one.
 */
package app.graphql.operations;

import app.graphql.schema.IdType;
import app.graphql.schema.RoleConnectionType;
import app.graphql.schema.RoleType;
import com.apollographql.apollo3.api.CompiledArgument;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledListType;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledSelection;
import com.apollographql.apollo3.api.CompiledVariable;
import com.elnorel.gql.denizen.type.RoleNameEnum;
import kotlin.collections.CollectionsKt;

import java.util.List;

public final class RolesSelections {
  public static final RolesSelections INSTANCE;

  private static final List<CompiledSelection> roleNodeSelections;

  private static final List<CompiledSelection> rolesSelections;

  private static final List<CompiledSelection> rolesRequestSelections;

  public static final int version = 8;

  private RolesSelections() {
  }

  static {
    RolesSelections instance = new RolesSelections();
    INSTANCE = instance;
    roleNodeSelections = CollectionsKt.listOf(new CompiledField[]{(new CompiledField.Builder("id", new CompiledNotNullType(IdType.Companion.getType()))).build(), (new CompiledField.Builder("resourceId", IdType.Companion.getType())).build(), (new CompiledField.Builder("name", RoleNameEnum.Companion.getType())).build()});
    // nodes is a nullable list of nullable Role entries, so readers must handle both a missing
    // list and null items within it.
    rolesSelections = CollectionsKt.listOf((new CompiledField.Builder("nodes", new CompiledListType(RoleType.Companion.getType()))).selections(instance.roleNodeSelections).build());
    // Unlike the input-object fields in the other operations, roles takes two top-level arguments,
    // each bound directly to the variable of the same name.
    rolesRequestSelections = CollectionsKt.listOf((new CompiledField.Builder("roles", RoleConnectionType.Companion.getType())).arguments(CollectionsKt.listOf(new CompiledArgument[]{(new CompiledArgument.Builder("buildingId", new CompiledVariable("buildingId"))).build(), (new CompiledArgument.Builder("names", new CompiledVariable("names"))).build()})).selections(instance.rolesSelections).build());
  }

  public List<CompiledSelection> getSelections() {
    return rolesRequestSelections;
  }

}
