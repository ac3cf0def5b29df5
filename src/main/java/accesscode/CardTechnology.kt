/*
 * Wraps a card-technology code string and compares and hashes instances by that string, so
 * separately built instances are equal.
 */
package accesscode

import kotlinx.serialization.Serializable

@Serializable
internal class CardTechnology private constructor(
  val value: String
) {

  companion object {

    /**
     * Each access builds a new instance, and only the value-based equals makes repeated results
     * compare equal.
     */
    val MifareDESFire: CardTechnology get() = CardTechnology("mf")
  }

  override fun hashCode() = value.hashCode()

  override fun equals(other: Any?): Boolean {
    val self = other as? CardTechnology

    return self?.value == value
  }

  override fun toString() = value
}
