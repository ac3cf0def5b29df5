/*
 * Both companion factories wrap the given string unchanged, so fromName and fromValue return equal
 * NamedValues for the same text.
 */
package app.name

abstract public class NameFactory {
    companion object {
        fun fromName(name: String): NamedValue {

            return NamedValue(name)
        }

        fun fromValue(name: String): NamedValue {

            return NamedValue(name)
        }
    }
}
