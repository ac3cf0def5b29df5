/*
 * Holds an empty composable with no parameters; invoking it emits no UI.
 */
package com.elnorel.elnorel.ui.compose.components.bottom_sheet

import androidx.compose.runtime.Composable

private val baseModalContainerContent: @Composable () -> Unit =
    {}
