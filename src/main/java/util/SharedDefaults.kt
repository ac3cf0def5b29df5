/*
 * Declares an empty class whose internal companion object has no members.
 */
package util

class SharedDefaults {
    internal companion object
}
