/*
 * Renders LockDoorView with three no-op callbacks, so interactions trigger nothing.
 */
package com.elnorel.elnorel.ui.compose.components.bottom_sheet

import androidx.compose.runtime.Composable

private val previewLambda: @Composable () -> Unit =
    { LockDoorView({}, {}, {}) }
