/*
 * Holds the Apollo compiled selections for a licensePlateIssuers field, built once at class load,
 * which takes no arguments and returns each issuer's id, name and country.
 */
package app.graphql.operations;

import app.graphql.schema.IdType;
import app.graphql.schema.LicensePlateIssuerType;
import app.graphql.schema.StringType;
import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledListType;
import com.apollographql.apollo3.api.CompiledNotNullType;
import com.apollographql.apollo3.api.CompiledSelection;
import kotlin.collections.CollectionsKt;

import java.util.List;

public final class LicensePlateIssuersSelections {
  public static final LicensePlateIssuersSelections INSTANCE;

  private static final List<CompiledSelection> issuerSelections;

  private static final List<CompiledSelection> licensePlateIssuersSelections;

  public static final int version = 8;

  private LicensePlateIssuersSelections() {
  }

  static {
    LicensePlateIssuersSelections instance = new LicensePlateIssuersSelections();
    INSTANCE = instance;
    // All three scalars are wrapped in CompiledNotNullType, so the schema promises a value for
    // each. The order of this list sets the order of the fields in the selection set.
    issuerSelections = CollectionsKt.listOf(new CompiledField[]{(new CompiledField.Builder("id", new CompiledNotNullType(IdType.Companion.getType()))).build(), (new CompiledField.Builder("name", new CompiledNotNullType(StringType.Companion.getType()))).build(), (new CompiledField.Builder("country", new CompiledNotNullType(StringType.Companion.getType()))).build()});
    // The type reads [LicensePlateIssuer!]!, a required list of required items, so a response may
    // hold zero issuers but never a null list or a null entry.
    licensePlateIssuersSelections = CollectionsKt.listOf((new CompiledField.Builder("licensePlateIssuers", new CompiledNotNullType(new CompiledListType(new CompiledNotNullType(LicensePlateIssuerType.Companion.getType()))))).selections(instance.issuerSelections).build());
  }

  public List<CompiledSelection> getSelections() {
    return licensePlateIssuersSelections;
  }

}
