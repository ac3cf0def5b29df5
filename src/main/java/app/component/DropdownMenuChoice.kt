/*
 * Describes one dropdown menu entry: its label, any nested child entries, and three display flags.
 */
package app.component

data class DropdownMenuChoice(
    val text: String,
    val children: List<DropdownMenuChoice> = emptyList(),
    val isDangerous: Boolean = false,
    val isSeparated: Boolean = false,
    val isEnabled: Boolean = true,
)
