/*
 * Builds the selection for a resident: id, optional first and last names, and a nested unit. The
 * unit's own selection reuses the list from UnitFields through an inline fragment on Unit. Reading
 * UnitFields.INSTANCE here forces that class to initialize first, so its list is already filled
 * when it is wrapped.
 */
package app.api.fields;

import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledField.Builder;
import com.apollographql.apollo3.api.CompiledFragment;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledSelection;

import java.util.List;

import kotlin.collections.CollectionsKt;

import app.graphql.schema2.IdType;
import app.graphql.schema2.StringType;
import app.graphql.schema2.UnitType;

public final class ResidentFields {
  public static final ResidentFields INSTANCE = new ResidentFields();

  /**
   * Selection for the nested unit object, holding __typename plus the Unit fragment; it is kept as
   * its own static so the unit field can point at it.
   */
  private static final List unitFragmentFields;

  private static final List fields;

  public static final int VERSION = 8;

  private ResidentFields() {
  }

  public final List getFields() {
    return fields;
  }

  static {
    // __typename is non-null and is selected next to the fragment so a response can be matched to
    // the fragment's type condition.
    CompiledField typenameField = (new Builder("__typename", new CompiledNotNullType(StringType.Companion.getType()))).build();
    CompiledFragment unitFragment = (new CompiledFragment.Builder("Unit", CollectionsKt.listOf("Unit"))).selections(UnitFields.INSTANCE.getFields()).build();
    CompiledSelection[] unitSelections = new CompiledSelection[]{typenameField, unitFragment};
    unitFragmentFields = CollectionsKt.listOf(unitSelections);
    CompiledField idField = (new Builder("id", new CompiledNotNullType(IdType.Companion.getType()))).build();
    CompiledField firstNameField = (new Builder("firstName", StringType.Companion.getType())).build();
    CompiledField lastNameField = (new Builder("lastName", StringType.Companion.getType())).build();
    // The unit object itself is nullable here, even though its id and label are non-null inside
    // UnitFields.
    CompiledField unitField = (new Builder("unit", UnitType.Companion.getType())).selections(unitFragmentFields).build();
    CompiledField[] selections = new CompiledField[]{idField, firstNameField, lastNameField, unitField};
    fields = CollectionsKt.listOf(selections);
  }
}
