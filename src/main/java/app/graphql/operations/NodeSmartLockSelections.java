/*
 * Builds once the Apollo compiled selections for a node lookup by the id variable. The lookup
 * returns __typename and id and, when the object is a SmartLock, the shared SmartLockFields
 * selections. Three lists nest inside each other and are assigned innermost first, so each outer
 * list captures an already-filled inner one; getSelections returns the outermost.
 */
package app.graphql.operations;

import app.gql.selections.SmartLockFields;
import app.graphql.schema.IdType;
import app.graphql.schema.NodeInterface;
import app.graphql.schema.StringType;
import com.apollographql.apollo3.api.CompiledArgument;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledFragment;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledSelection;
import com.apollographql.apollo3.api.CompiledVariable;
import kotlin.collections.CollectionsKt;

import java.util.List;

public final class NodeSmartLockSelections {
  public static final NodeSmartLockSelections INSTANCE;

  private static final List<CompiledSelection> smartLockFragmentSelections;

  private static final List<CompiledSelection> nodeSelections;

  private static final List<CompiledSelection> nodeFieldSelections;

  public static final int version = 8;

  private NodeSmartLockSelections() {
  }

  static {
    NodeSmartLockSelections instance = new NodeSmartLockSelections();
    INSTANCE = instance;
    // This is the innermost level: __typename again plus a SmartLock fragment carrying the
    // SmartLockFields selections. It is nested below, inside the node-level SmartLock fragment.
    smartLockFragmentSelections = CollectionsKt.listOf(new CompiledSelection[]{(new CompiledField.Builder("__typename", new CompiledNotNullType(StringType.Companion.getType()))).build(), (new CompiledFragment.Builder("SmartLock", CollectionsKt.listOf("SmartLock"))).selections(SmartLockFields.INSTANCE.getSelections()).build()});
    nodeSelections = CollectionsKt.listOf(new CompiledSelection[]{(new CompiledField.Builder("__typename", new CompiledNotNullType(StringType.Companion.getType()))).build(), (new CompiledField.Builder("id", new CompiledNotNullType(IdType.Companion.getType()))).build(), (new CompiledFragment.Builder("SmartLock", CollectionsKt.listOf("SmartLock"))).selections(instance.smartLockFragmentSelections).build()});
    // node is not wrapped in CompiledNotNullType, so its result can be null. The single id
    // argument is bound to the operation variable of the same name.
    nodeFieldSelections = CollectionsKt.listOf((new CompiledField.Builder("node", NodeInterface.INSTANCE.getType())).arguments(CollectionsKt.listOf((new CompiledArgument.Builder("id", new CompiledVariable("id"))).build())).selections(instance.nodeSelections).build());
  }

  public List<CompiledSelection> getSelections() {
    return nodeFieldSelections;
  }

}
