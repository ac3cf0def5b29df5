/*
 * Carries the fields of a vehicle input: two required license plate strings and four Optional
 * fields for type, make, model and color. Equality, hashing and text form all use the six fields
 * in declaration order. Two inputs therefore match only when every field matches, including
 * whether each Optional is present or absent.
 */
package app.graphql.schema

import com.apollographql.apollo3.api.Optional

public class VehicleInput(
  public val licensePlateNumber: String,
  public val licensePlateIssuerId: String,
  public val type: Optional<String?>,
  public val make: Optional<String?>,
  public val model: Optional<String?>,
  public val color: Optional<String?>,
) {
  public override fun equals(other: Any?): Boolean {
    if (this === other) return true

    if (other !is VehicleInput) return false

    if (this.licensePlateNumber != other.licensePlateNumber) return false

    if (this.licensePlateIssuerId != other.licensePlateIssuerId) return false

    if (this.type != other.type) return false

    if (this.make != other.make) return false

    if (this.model != other.model) return false

    if (this.color != other.color) return false

    return true
  }

  /**
   * Combines the six hashes as h = 31*h + next, starting from the plate number, so equal inputs,
   * which equals compares on these same fields, always hash alike.
   */
  public override fun hashCode(): Int {
    var result = this.licensePlateNumber.hashCode()
    result = 31 * result + this.licensePlateIssuerId.hashCode()
    result = 31 * result + this.type.hashCode()
    result = 31 * result + this.make.hashCode()
    result = 31 * result + this.model.hashCode()
    result = 31 * result + this.color.hashCode()
    return result
  }

  public override fun toString(): String =
      "VehicleInput(licensePlateNumber=$licensePlateNumber, licensePlateIssuerId=$licensePlateIssuerId, type=$type, make=$make, model=$model, color=$color)"
}
