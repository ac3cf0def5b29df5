/*
 * Provides a back-arrow header action: its Widget draws a 24dp icon button that calls the callback
 * given at construction.
 */
package com.elnorel.elnorel.ui.compose.components.header

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import header.HeaderAction

class BackAction(private val onClick: () -> Unit) : HeaderAction {

    @Composable
    override fun Widget(modifier: Modifier) {
        IconButton(
            onClick = onClick,
            modifier = modifier.size(24.dp),
        ) {
            // A null contentDescription gives accessibility services no label to read for this
            // icon.
            Icon(
                imageVector = Icons.Filled.ArrowBack,
                contentDescription = null,
            )
        }
    }
}
