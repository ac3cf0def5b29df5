/*
 * A closed set of segment decorations: label text, checkmark state, or chevron.
 */
package app.component

sealed interface SegmentedIcon {
    data class Label(val text: String) : SegmentedIcon

    data class Checkmark(val isChecked: Boolean) : SegmentedIcon

    data object Chevron : SegmentedIcon
}
