/*
 * Holds one segment's label and whether it gets the selected background.
 */
package app.component

data class SegmentedItem(
    val text: String,
    val isSelected: Boolean
)
