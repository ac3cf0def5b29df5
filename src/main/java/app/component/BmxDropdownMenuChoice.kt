package app.component

/**
 * A menu entry; children holds nested choices and is empty for a leaf.
 */
data class BmxDropdownMenuChoice(
    val text: String,
    val children: List<BmxDropdownMenuChoice> = emptyList(),
    val isDangerous: Boolean = false,
    val isSeparated: Boolean = false,
    val isEnabled: Boolean = true,
)
