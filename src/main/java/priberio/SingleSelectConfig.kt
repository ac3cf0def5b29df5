/*
 * Describes a single-choice list: title, options, current choice and selection callback.
 */
package priberio

data class SingleSelectConfig(
    val title: String,
    val items: List<String>,
    val selected: String?,
    val showCustomOption: Boolean = false,
    val onSelect: (String) -> Unit
)
