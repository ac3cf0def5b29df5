/*
 * Pairs a title resource id with a MenuCategory for a menu entry.
 */
package app.bmx

import com.elnorel.elnorel.model.domain.MenuCategory

data class BmxMenuOption(val titleResId: Int, val category: MenuCategory)
