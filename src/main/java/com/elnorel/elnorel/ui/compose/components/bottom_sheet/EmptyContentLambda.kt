/*
 * Empty composable with a ColumnScope receiver; invoking it emits nothing.
 */
package com.elnorel.elnorel.ui.compose.components.bottom_sheet

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

private val emptyContentLambda: @Composable ColumnScope.() -> Unit =
    {}
