/*
 * Holds one lock entry for a selectable list, with its selection flag.
 */
package app.lorneno

data class SelectableLockRow(
    val deviceId: String,
    val name: String,
    val isSelected: Boolean,
)
