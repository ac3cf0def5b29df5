/*
 * Describes a vehicle: id, plate number, plate issuer, make, model, type and color. The issuer
 * sub-selection is built and stored first. It is then passed to the licensePlateIssuer field of
 * the vehicle list, which getFields returns.
 */
package app.gql.selections;

import com.apollographql.apollo3.api.CompiledField;
import com.apollographql.apollo3.api.CompiledGraphQL;
import com.apollographql.apollo3.api.CompiledNotNullType;

import app.graphql.schema.IdType;
import app.graphql.schema.LicensePlateIssuerType;
import app.graphql.schema.StringType;

import kotlin.collections.CollectionsKt;

import java.util.List;

public final class VehicleFields {
  public static final int $stable;

  public static final VehicleFields INSTANCE = new VehicleFields();

  private static final List<CompiledField> fields;

  /**
   * Issuer id, country and name, all non-null. It is set via licensePI before the vehicle list
   * reads it.
   */
  private static final List<CompiledField> licensePlateIssuerSelections;

  static {
    List<CompiledField> licensePI;
    IdType.Companion id;
    StringType.Companion stringType;
    // The id and stringType companions are cached only for the issuer list; the vehicle list below
    // reads the companions directly.
    id = IdType.Companion;
    stringType = StringType.Companion;

    List<CompiledField> q = CollectionsKt.listOf(
        new CompiledField.Builder("id", new CompiledNotNullType(id.getType())).build(),
        new CompiledField.Builder("country", new CompiledNotNullType(stringType.getType())).build(),
        new CompiledField.Builder("name", new CompiledNotNullType(stringType.getType())).build()
    );
    licensePI = q;
    licensePlateIssuerSelections = licensePI;

    List<CompiledField> q2;
    // Only id, licensePlateNumber and licensePlateIssuer are non-null; make, model, type and color
    // may be absent from a response.
    q2 = CollectionsKt.listOf(
        new CompiledField.Builder("id", new CompiledNotNullType(IdType.Companion.getType())).build(),
        new CompiledField.Builder("licensePlateNumber", new CompiledNotNullType(StringType.Companion.getType())).build(),
        new CompiledField.Builder("licensePlateIssuer", new CompiledNotNullType(LicensePlateIssuerType.Companion.getType()))
            .selections(licensePlateIssuerSelections)
            .build(),
        new CompiledField.Builder("make", StringType.Companion.getType()).build(),
        new CompiledField.Builder("model", StringType.Companion.getType()).build(),
        new CompiledField.Builder("type", StringType.Companion.getType()).build(),
        new CompiledField.Builder("color", StringType.Companion.getType()).build()
    );
    fields = q2;

    $stable = 8;

  }

  private VehicleFields() {}

  /**
   * Returns the single list built in the static block.
   */
  public final List<CompiledField> getFields() {
    return fields;
  }
}
