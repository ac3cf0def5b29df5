/*
 * Gives state markers a toString fixed to their class's simple name.
 */
package app.ble.session

abstract class BaseOperation {
    final override fun toString(): String {
        return javaClass.simpleName
    }
}
