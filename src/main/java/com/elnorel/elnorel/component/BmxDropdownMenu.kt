/*
 * Shows a dropdown menu where a choice with children opens its sub-menu in place rather than in a
 * second popup. BmxDropdownMenu holds the path of opened indices as state, resolves it to the
 * current parent and the items to list, and draws every row through BmxDropdownMenuItem. Clicking
 * a row with children extends the path, clicking a leaf reports it through onSelect, and clicking
 * the header row of an open sub-menu goes back one level. The path returns to the top level each
 * time the menu becomes expanded.
 */
package com.elnorel.elnorel.component

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowLeft
import androidx.compose.material.icons.automirrored.filled.ArrowRight
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.elnorel.elnorel.R
import theme.AppTheme
import app.component.DropdownMenuChoice
import app.component.HorizontalDivider.divider

@Composable
fun BmxDropdownMenu(
    expanded: Boolean,
    choices: List<DropdownMenuChoice>,
    onSelect: (DropdownMenuChoice) -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Indices of the opened sub-menus, from the top level down.
    var currentPath by remember { mutableStateOf(emptyList<Int>()) }
    // Walks the path from the top level and is recomputed only when the path or choices change.
    // For example, path [2, 0] takes choices[2], then its children[0], giving that choice as
    // parent and its children as items. An empty path gives no parent and the top-level choices.
    val (parent, items) = remember(currentPath, choices) {
        var items = choices
        var parent: DropdownMenuChoice? = null
        for (position in currentPath) {
            parent = items.getOrNull(position)
            // An index that no longer exists, such as after choices shrank, gives no parent and no
            // items, so the menu stays empty until the path is reset.
            if (parent == null) {
                return@remember null to emptyList<DropdownMenuChoice>()
            }
            items = parent.children
        }
        return@remember parent to items
    }
    // On opening, this clears the path so the menu starts at the top level instead of the sub-menu
    // that was open when it last closed.
    LaunchedEffect(expanded) {
        if (expanded) {
            currentPath = emptyList()
        }
    }
    DropdownMenu(
        expanded = expanded,
        onDismissRequest = { onDismiss() },
        modifier = modifier,
        shape = AppTheme.shapes.menu,
        containerColor = AppTheme.colors.surfaceContainer
    ) {
        // Inside a sub-menu, the parent is repeated as a header row with a back arrow, and
        // clicking it drops the last index.
        if (parent != null) {
            BmxDropdownMenuItem(
                choice = parent,
                onClick = { currentPath = currentPath.dropLast(1) },
                isCollapse = true
            )
            divider()
        }
        items.forEachIndexed { position, choice ->
            if (choice.isSeparated) {
                divider()
            }
            BmxDropdownMenuItem(
                choice = choice,
                onClick = {
                    if (choice.children.isNotEmpty()) {
                        // The position is the index within the current items, so appending it goes
                        // one level deeper. No selection is reported for this click.
                        currentPath += position
                    } else {
                        // Only leaves reach onSelect. This code does not close the menu, so that
                        // depends on how the caller sets expanded.
                        onSelect(choice)
                    }
                }
            )
        }
    }
}

@Composable
private fun BmxDropdownMenuItem(
    choice: DropdownMenuChoice,
    modifier: Modifier = Modifier,
    isCollapse: Boolean = false,
    onClick: () -> Unit
) {
    Row(
        modifier = modifier
            .clickable(
                enabled = choice.isEnabled,
                onClick = onClick
            )
            .padding(
                horizontal = AppTheme.spacing.menuItem.horizontal,
                vertical = AppTheme.spacing.menuItem.vertical
            )
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(
            space = AppTheme.spacing.menuItem.horizontal
        ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        if (isCollapse) {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowLeft,
                contentDescription = stringResource(id = R.string.cd_collapse),
                tint = AppTheme.colors.contentSecondary
            )
        }
        Text(
            text = choice.text,
            modifier = Modifier.weight(weight = 1f),
            color = when {
                // The danger colour is checked first, so a dangerous choice keeps it even when it
                // is disabled.
                choice.isDangerous -> AppTheme.colors.contentDanger
                choice.isEnabled -> AppTheme.colors.contentPrimary
                else -> AppTheme.colors.contentDisabled
            },
            style = AppTheme.typography.body
        )
        // The forward arrow marks ordinary rows that open a sub-menu. The header row shows only
        // the back arrow.
        if (!isCollapse && choice.children.isNotEmpty()) {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowRight,
                contentDescription = stringResource(id = R.string.cd_expand),
                tint = AppTheme.colors.contentSecondary
            )
        }
    }
}
