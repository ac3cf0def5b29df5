/*
 * A Koin Qualifier identified only by its string. Equality, hash code and toString all use value
 * alone, so two instances with the same text match as the same qualifier.
 */
package app.name

import org.koin.core.qualifier.Qualifier

public class NamedValue(public override val value: String) : Qualifier {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NamedValue) return false

        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        return value.hashCode()
    }

    override fun toString(): String {
        return value
    }

}
